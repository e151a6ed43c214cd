/*
 * Turns a loaded or failed bidding banner into a bid result for the mediation layer. On load it
 * stores the banner on the adapter, attaches the adapter's event listener, takes the price and bid
 * id from the banner's bid, and reports success in USD with a BidNoticeHandler for the banner. On
 * error it logs the message and reports a failed bid.
 */
package com.anythink.monetrix.adapter;

import com.monetrix.adsdk.api.AdBid;
import com.monetrix.adsdk.api.AdError;
import com.monetrix.adsdk.api.AdLoadCallback;
import com.monetrix.adsdk.api.banner.BannerAd;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingResult;

import java.util.UUID;

/**
 * Bidding load callback.
 */
public final class BannerBiddingLoadCallback implements AdLoadCallback<BannerAd> {
    public final BannerBiddingInitCallback biddingInitCallback;

    public BannerBiddingLoadCallback(BannerBiddingInitCallback biddingInitCallback) {
        this.biddingInitCallback = biddingInitCallback;
    }

    @Override
    public void onAdLoaded(BannerAd bannerAd) {
        // Stored here so that isAdReady, getBannerView and destory act on this banner.
        biddingInitCallback.adapter.mAd = bannerAd;
        bannerAd.setAdListener(biddingInitCallback.adapter.listener);
        // The price stays 0 when the banner carries no bid.
        double price = 0;
        AdBid hBid;
        String bidId;
        if ((hBid = bannerAd.getBid()) != null) {
            price = hBid.getBiddingPrice();
        }
        if (hBid != null) {
            bidId = hBid.getBidId();
        } else {
            // With no bid, the id is a random UUID, so such a banner reports price 0 with a fresh
            // id.
            bidId = UUID.randomUUID().toString();
        }
        BidNoticeHandler handler = new BidNoticeHandler(bannerAd);
        // A null listener drops the result, but the banner stays stored on the adapter.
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
