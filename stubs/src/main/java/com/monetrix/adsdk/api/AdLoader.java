// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api;

import com.monetrix.adsdk.Monetrix;

import java.util.UUID;

/**
 * Answers a request later on the main looper. The fill of slot X is the system property
 * monetrix.slot.X: a price gives an ad bid at that price (USD), an empty value an ad with no bid,
 * no property no fill.
 */
public abstract class AdLoader<T extends Ad, L extends AdLoad> {
    private final AdLoadCallback<T> callback;

    protected AdLoader(AdLoadCallback<T> callback) {
        this.callback = callback;
    }

    protected abstract T newAd(AdBid bid);

    public void loadAd(L load) {
        String fill = System.getProperty("monetrix.slot." + load.placementId);
        Ad.post(() -> {
            if (Monetrix.initializedContext() == null) {
                callback.onError(new AdError(AdError.NOT_INITIALIZED));
            } else if (fill == null) {
                callback.onError(new AdError(AdError.NO_FILL));
            } else {
                callback.onAdLoaded(newAd(fill.isEmpty() ? null
                        : new AdBid(Double.parseDouble(fill), UUID.randomUUID().toString())));
            }
        });
    }

    public abstract static class Builder<T extends Ad, R extends AdLoader<T, ?>> {
        protected AdLoadCallback<T> callback;

        public Builder<T, R> withAdLoadCallback(AdLoadCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public abstract R build();
    }
}
