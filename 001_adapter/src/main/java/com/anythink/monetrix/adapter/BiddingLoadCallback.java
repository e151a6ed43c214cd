/*
 * Turns the outcome of a bidding ad load into a client-side bid result for the mediation layer,
 * and keeps a loaded ad on the adapter so it can be shown later.
 */
package com.anythink.monetrix.adapter;

import com.monetrix.adsdk.api.AdBid;
import com.monetrix.adsdk.api.AdError;
import com.monetrix.adsdk.api.AdLoadCallback;
import com.monetrix.adsdk.api.reward.RwdAd;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingResult;

import java.util.UUID;

final class BiddingLoadCallback implements AdLoadCallback<RwdAd> {
    private final BiddingInitCallback initCallback;

    BiddingLoadCallback(BiddingInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void onError(AdError adError) {
        String message = "onError " + adError.getCode() + ";" + adError.getMessage();
        initCallback.adapter.log(message);
        if (initCallback.listener != null) {
            // A failure passes null as the cache argument; with no listener the error is only
            // logged.
            initCallback.listener.onC2SBiddingResultWithCache(TUBiddingResult.fail(message), null);
        }
    }

    @Override
    public void onAdLoaded(RwdAd rwdAd) {
        initCallback.adapter.mAd = rwdAd;
        AdBid adBid = rwdAd.getBid();
        // Without a bid object the ad bids 0.0 and gets a random UUID as its bid id, so the result
        // still carries a unique id.
        double price = adBid != null ? adBid.getBiddingPrice() : 0.0;
        String bidId = adBid != null ? adBid.getBidId() : UUID.randomUUID().toString();
        BidNoticeHandler bidNoticeHandler = new BidNoticeHandler(rwdAd);
        if (initCallback.listener != null) {
            initCallback.listener.onC2SBiddingResultWithCache(TUBiddingResult.success(
                    price, bidId, bidNoticeHandler, TUAdConst.CURRENCY.USD), null);
        }
    }
}
