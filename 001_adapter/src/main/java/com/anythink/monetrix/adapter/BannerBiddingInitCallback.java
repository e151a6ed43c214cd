/*
 * Starts a bidding banner load once SDK initialisation succeeds. The banner is requested for the
 * adapter's placement, and the result goes to a BannerBiddingLoadCallback that holds this object,
 * so that callback can reach both the adapter and the bidding listener.
 */
package com.anythink.monetrix.adapter;

import com.monetrix.adsdk.api.banner.BannerAdLoad;
import com.monetrix.adsdk.api.banner.BannerAdLoader;
import com.thinkup.core.api.MediationInitCallback;
import com.thinkup.core.api.TUBiddingListener;

/**
 * Callback of bidding request.
 */
public final class BannerBiddingInitCallback implements MediationInitCallback {
    public final MonetrixBannerAdapter adapter;
    public final TUBiddingListener listener;

    public BannerBiddingInitCallback(MonetrixBannerAdapter adapter, TUBiddingListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        BannerAdLoad bannerAdLoad = new BannerAdLoad.Builder().withPlacementId(adapter.mPlacementId).build();
        new BannerAdLoader.Builder()
                .withAdLoadCallback(new BannerBiddingLoadCallback(this))
                .build()
                .loadAd(bannerAdLoad);
    }

    @Override
    public void onFail(String error) {
        // Failure goes to the adapter's load-failure path with an empty code, and the bidding
        // listener gets no result.
        adapter.notifyATLoadFail("", error);
    }
}
