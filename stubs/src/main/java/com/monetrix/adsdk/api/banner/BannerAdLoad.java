// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api.banner;

import com.monetrix.adsdk.api.AdLoad;

public final class BannerAdLoad extends AdLoad {
    private BannerAdLoad(Builder builder) {
        super(builder);
    }

    public static final class Builder extends AdLoad.Builder<BannerAdLoad> {
        @Override
        public BannerAdLoad build() {
            return new BannerAdLoad(this);
        }
    }
}
