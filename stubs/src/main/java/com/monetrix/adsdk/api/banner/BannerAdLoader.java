// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api.banner;

import com.monetrix.adsdk.api.AdBid;
import com.monetrix.adsdk.api.AdLoadCallback;
import com.monetrix.adsdk.api.AdLoader;

public final class BannerAdLoader extends AdLoader<BannerAd, BannerAdLoad> {
    private BannerAdLoader(AdLoadCallback<BannerAd> callback) {
        super(callback);
    }

    @Override
    protected BannerAd newAd(AdBid bid) {
        return new BannerAd(bid);
    }

    public static final class Builder extends AdLoader.Builder<BannerAd, BannerAdLoader> {
        @Override
        public BannerAdLoader build() {
            return new BannerAdLoader(callback);
        }
    }
}
