/*
 * Finishes a non-bidding banner load. Success stores the banner on the adapter, attaches the
 * adapter's event listener and signals the load listener. Failure logs the error and reports the
 * SDK's code and message.
 */
package com.anythink.monetrix.adapter;

import com.monetrix.adsdk.api.AdError;
import com.monetrix.adsdk.api.AdLoadCallback;
import com.monetrix.adsdk.api.banner.BannerAd;
import com.thinkup.core.api.BaseAd;

/**
 * Banner load callback.
 */
public final class BannerLoadCallback implements AdLoadCallback<BannerAd> {
    public final BannerInitCallback initCallback;

    public BannerLoadCallback(BannerInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void onAdLoaded(BannerAd bannerAd) {
        initCallback.adapter.mAd = bannerAd;
        bannerAd.setAdListener(initCallback.adapter.listener);
        if (initCallback.adapter.mLoadListener != null) {
            // An empty BaseAd array is passed, and the banner itself is reached later through the
            // adapter's getBannerView.
            initCallback.adapter.mLoadListener.onAdCacheLoaded(new BaseAd[0]);
        }
    }

    @Override
    public void onError(AdError adError) {
        String error = "onError " + adError.getCode() + ";" + adError.getMessage();
        initCallback.adapter.log(error);
        initCallback.adapter.notifyATLoadFail(adError.getCode() + "", error);
    }
}
