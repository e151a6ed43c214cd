// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api.reward;

import com.monetrix.adsdk.api.AdListener;

public interface RwdAdListener extends AdListener {
    void onAdRewarded();
}
