// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api.interstitial;

import com.monetrix.adsdk.api.Ad;
import com.monetrix.adsdk.api.AdBid;

public final class InstlAd extends Ad {
    InstlAd(AdBid bid) {
        super(bid);
    }

    public void show() {
        present();
    }
}
