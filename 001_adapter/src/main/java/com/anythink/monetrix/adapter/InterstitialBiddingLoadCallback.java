/*
 * Turns a loaded or failed bidding interstitial into a bid result. On load the ad is stored on the
 * adapter, and the price and bid id from its bid are reported in USD with a BidNoticeHandler for
 * the ad. On error the message is logged and a failed bid is reported. Unlike the banner path, no
 * event listener is attached here, because the adapter's show method does that.
 */
package com.anythink.monetrix.adapter;

import com.monetrix.adsdk.api.AdBid;
import com.monetrix.adsdk.api.AdError;
import com.monetrix.adsdk.api.AdLoadCallback;
import com.monetrix.adsdk.api.interstitial.InstlAd;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingResult;

import java.util.UUID;

/**
 * Callback of interstitial bidding request.
 */
public final class InterstitialBiddingLoadCallback implements AdLoadCallback<InstlAd> {
    public final InterstitialBiddingInitCallback biddingInitCallback;

    public InterstitialBiddingLoadCallback(InterstitialBiddingInitCallback biddingInitCallback) {
        this.biddingInitCallback = biddingInitCallback;
    }

    @Override
    public void onAdLoaded(InstlAd instlAd) {
        biddingInitCallback.adapter.mAd = instlAd;
        double price = 0;
        AdBid hBid;
        String bidId;
        // When the ad has no bid, the price stays 0 and the id becomes a random UUID.
        if ((hBid = instlAd.getBid()) != null) {
            price = hBid.getBiddingPrice();
        }
        if (hBid != null) {
            bidId = hBid.getBidId();
        } else {
            bidId = UUID.randomUUID().toString();
        }
        BidNoticeHandler handler = new BidNoticeHandler(instlAd);
        if (biddingInitCallback.listener != null) {
            biddingInitCallback.listener.onC2SBiddingResultWithCache(TUBiddingResult.success(price, bidId, handler, TUAdConst.CURRENCY.USD), null);
        }
    }

    @Override
    public void onError(AdError adError) {
        String error = "onError " + adError.getCode() + ";" + adError.getMessage();
        biddingInitCallback.adapter.log(error);
        if (biddingInitCallback.listener != null) {
            biddingInitCallback.listener.onC2SBiddingResultWithCache(TUBiddingResult.fail(error), null);
        }
    }
}
