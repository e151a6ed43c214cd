// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api.reward;

import com.monetrix.adsdk.api.Ad;
import com.monetrix.adsdk.api.AdBid;
import com.monetrix.adsdk.api.AdListener;

/** The video ends as soon as it is displayed, and the reward follows. */
public final class RwdAd extends Ad {
    RwdAd(AdBid bid) {
        super(bid);
    }

    public void show() {
        present();
    }

    @Override
    protected void displayed(AdListener target) {
        if (target instanceof RwdAdListener) {
            ((RwdAdListener) target).onAdRewarded();
        }
    }
}
