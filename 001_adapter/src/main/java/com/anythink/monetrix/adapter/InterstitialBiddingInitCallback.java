/*
 * Starts a bidding interstitial load once SDK initialisation succeeds. It requests the adapter's
 * placement and routes the result to an InterstitialBiddingLoadCallback that holds this object, so
 * that callback can reach both the adapter and the bidding listener.
 */
package com.anythink.monetrix.adapter;

import com.monetrix.adsdk.api.interstitial.InstlAdLoad;
import com.monetrix.adsdk.api.interstitial.InstlAdLoader;
import com.thinkup.core.api.MediationInitCallback;
import com.thinkup.core.api.TUBiddingListener;

/**
 * Callback for ad init
 */
public final class InterstitialBiddingInitCallback implements MediationInitCallback {
    public final MonetrixInterstitialAdapter adapter;
    public final TUBiddingListener listener;

    public InterstitialBiddingInitCallback(MonetrixInterstitialAdapter adapter, TUBiddingListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        InstlAdLoad instlAdLoad = new InstlAdLoad.Builder().withPlacementId(adapter.mPlacementId).build();
        new InstlAdLoader.Builder()
                .withAdLoadCallback(new InterstitialBiddingLoadCallback(this))
                .build()
                .loadAd(instlAdLoad);
    }

    @Override
    public void onFail(String error) {
        // Init failure goes to the adapter's load-failure path with an empty code, and the bidding
        // listener gets no result.
        adapter.notifyATLoadFail("", error);
    }
}
