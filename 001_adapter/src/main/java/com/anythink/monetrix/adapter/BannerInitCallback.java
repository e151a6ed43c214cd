/*
 * Starts a plain, non-bidding banner load after SDK initialisation succeeds. It requests the
 * adapter's placement and hands the result to a BannerLoadCallback, which holds this object to
 * reach the adapter.
 */
package com.anythink.monetrix.adapter;

import com.monetrix.adsdk.api.banner.BannerAdLoad;
import com.monetrix.adsdk.api.banner.BannerAdLoader;
import com.thinkup.core.api.MediationInitCallback;

/**
 * Init callback for banner ad request.
 */
public final class BannerInitCallback implements MediationInitCallback {
    public final MonetrixBannerAdapter adapter;

    public BannerInitCallback(MonetrixBannerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess() {
        BannerAdLoad bannerAd = new BannerAdLoad.Builder()
                .withPlacementId(adapter.mPlacementId)
                .build();
        new BannerAdLoader.Builder()
                .withAdLoadCallback(new BannerLoadCallback(this))
                .build()
                .loadAd(bannerAd);
    }

    @Override
    public void onFail(String error) {
        // Init failure carries an empty error code, while later load errors pass the SDK's code.
        adapter.notifyATLoadFail("", error);
    }
}
