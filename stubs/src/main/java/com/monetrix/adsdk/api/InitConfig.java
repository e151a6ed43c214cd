// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api;

import java.util.HashMap;
import java.util.Map;

public final class InitConfig {
    private final String appId;
    private final Map<String, Object> extras;

    private InitConfig(Builder builder) {
        appId = builder.appId;
        extras = new HashMap<>(builder.extras);
    }

    public String getAppId() {
        return appId;
    }

    public static final class Builder {
        private String appId;
        private final Map<String, Object> extras = new HashMap<>();

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder addExtra(String key, Object value) {
            extras.put(key, value);
            return this;
        }

        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
