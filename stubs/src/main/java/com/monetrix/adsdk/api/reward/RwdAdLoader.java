// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api.reward;

import com.monetrix.adsdk.api.AdBid;
import com.monetrix.adsdk.api.AdLoadCallback;
import com.monetrix.adsdk.api.AdLoader;

public final class RwdAdLoader extends AdLoader<RwdAd, RwdAdLoad> {
    private RwdAdLoader(AdLoadCallback<RwdAd> callback) {
        super(callback);
    }

    @Override
    protected RwdAd newAd(AdBid bid) {
        return new RwdAd(bid);
    }

    public static final class Builder extends AdLoader.Builder<RwdAd, RwdAdLoader> {
        @Override
        public RwdAdLoader build() {
            return new RwdAdLoader(callback);
        }
    }
}
