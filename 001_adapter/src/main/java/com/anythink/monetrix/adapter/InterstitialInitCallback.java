/*
 * Starts a non-bidding interstitial load after SDK initialisation succeeds. It requests the
 * adapter's placement and passes the result to an InterstitialLoadCallback, which holds this
 * object to reach the adapter.
 */
package com.anythink.monetrix.adapter;

import com.monetrix.adsdk.api.interstitial.InstlAdLoad;
import com.monetrix.adsdk.api.interstitial.InstlAdLoader;
import com.thinkup.core.api.MediationInitCallback;

/**
 * Init callback for interstitial ad request.
 */
public final class InterstitialInitCallback implements MediationInitCallback {
    public final MonetrixInterstitialAdapter adapter;

    public InterstitialInitCallback(MonetrixInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess() {
        InstlAdLoad instlAdLoad = new InstlAdLoad.Builder().withPlacementId(adapter.mPlacementId).build();
        new InstlAdLoader.Builder()
                .withAdLoadCallback(new InterstitialLoadCallback(this))
                .build()
                .loadAd(instlAdLoad);
    }

    @Override
    public void onFail(String error) {
        // Init failure is reported with an empty error code, while later load errors pass the
        // SDK's code.
        adapter.notifyATLoadFail("", error);
    }
}
