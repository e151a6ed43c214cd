// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api;

import java.util.HashMap;
import java.util.Map;

/** One ad request: a slot id and extras. */
public abstract class AdLoad {
    final String placementId;
    final Map<String, Object> extras;

    protected AdLoad(Builder<?> builder) {
        placementId = builder.placementId;
        extras = new HashMap<>(builder.extras);
    }

    public abstract static class Builder<L extends AdLoad> {
        private String placementId;
        private final Map<String, Object> extras = new HashMap<>();

        public Builder<L> withPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder<L> addExtra(String key, Object value) {
            extras.put(key, value);
            return this;
        }

        public abstract L build();
    }
}
