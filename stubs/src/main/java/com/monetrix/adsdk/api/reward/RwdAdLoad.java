// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api.reward;

import com.monetrix.adsdk.api.AdLoad;

public final class RwdAdLoad extends AdLoad {
    private RwdAdLoad(Builder builder) {
        super(builder);
    }

    public static final class Builder extends AdLoad.Builder<RwdAdLoad> {
        @Override
        public RwdAdLoad build() {
            return new RwdAdLoad(this);
        }
    }
}
