// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.UUID;

/**
 * A loaded ad. It expires a fixed time after loading, or once destroyed, which is logged under the
 * tag Monetrix.
 */
public abstract class Ad {
    private static final long EXPIRY_MILLIS = 30 * 60 * 1000L;

    private final AdBid bid;
    private final String creativeId = UUID.randomUUID().toString();
    private final long loadedAt = SystemClock.elapsedRealtime();
    private boolean destroyed;
    protected AdListener listener;

    protected Ad(AdBid bid) {
        this.bid = bid;
    }

    public AdBid getBid() {
        return bid;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean hasExpired() {
        return destroyed || SystemClock.elapsedRealtime() - loadedAt >= EXPIRY_MILLIS;
    }

    public void destroy() {
        destroyed = true;
        Log.i("Monetrix", "destroy creativeId=" + creativeId);
    }

    /** The viewer clicks the ad. */
    public void click() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    /** The viewer closes the ad. */
    public void close() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    /** Later: opened and displayed, or an error if the ad has expired by then. */
    protected void present() {
        AdListener target = listener;
        post(() -> {
            if (target == null) {
                return;
            }
            if (hasExpired()) {
                target.onAdError(new AdError(AdError.AD_NOT_READY));
                return;
            }
            target.onAdOpened();
            target.onAdDisplayed();
            displayed(target);
        });
    }

    /** What follows the display; nothing for most ads. */
    protected void displayed(AdListener target) {
    }

    protected static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
