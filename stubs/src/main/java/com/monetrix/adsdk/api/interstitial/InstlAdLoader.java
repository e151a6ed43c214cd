// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api.interstitial;

import com.monetrix.adsdk.api.AdBid;
import com.monetrix.adsdk.api.AdLoadCallback;
import com.monetrix.adsdk.api.AdLoader;

public final class InstlAdLoader extends AdLoader<InstlAd, InstlAdLoad> {
    private InstlAdLoader(AdLoadCallback<InstlAd> callback) {
        super(callback);
    }

    @Override
    protected InstlAd newAd(AdBid bid) {
        return new InstlAd(bid);
    }

    public static final class Builder extends AdLoader.Builder<InstlAd, InstlAdLoader> {
        @Override
        public InstlAdLoader build() {
            return new InstlAdLoader(callback);
        }
    }
}
