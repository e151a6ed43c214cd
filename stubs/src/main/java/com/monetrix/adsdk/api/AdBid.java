// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api;

import android.util.Log;

/** A bid in USD. Each auction notice is logged under the tag Monetrix. */
public final class AdBid {
    private final double price;
    private final String bidId;

    AdBid(double price, String bidId) {
        this.price = price;
        this.bidId = bidId;
    }

    public double getBiddingPrice() {
        return price;
    }

    public String getBidId() {
        return bidId;
    }

    public void notifyWin(double price, String extra) {
        Log.i("Monetrix", "notifyWin bidId=" + bidId + " price=" + price + " extra=" + extra);
    }

    public void notifyLoss(double price, String reason, int lostTo) {
        Log.i("Monetrix", "notifyLoss bidId=" + bidId + " price=" + price + " reason=" + reason + " lostTo=" + lostTo);
    }
}
