// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api;

public interface AdLoadCallback<T extends Ad> {
    void onAdLoaded(T ad);

    void onError(AdError adError);
}
