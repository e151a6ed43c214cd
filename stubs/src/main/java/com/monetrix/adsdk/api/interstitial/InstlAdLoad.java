// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api.interstitial;

import com.monetrix.adsdk.api.AdLoad;

public final class InstlAdLoad extends AdLoad {
    private InstlAdLoad(Builder builder) {
        super(builder);
    }

    public static final class Builder extends AdLoad.Builder<InstlAdLoad> {
        @Override
        public InstlAdLoad build() {
            return new InstlAdLoad(this);
        }
    }
}
