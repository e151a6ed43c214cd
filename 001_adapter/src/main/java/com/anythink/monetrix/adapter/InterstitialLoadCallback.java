/*
 * Finishes a non-bidding interstitial load. Success stores the ad on the adapter for isAdReady and
 * show, then signals the load listener. Failure logs the error and reports the SDK's code and
 * message.
 */
package com.anythink.monetrix.adapter;

import com.monetrix.adsdk.api.AdError;
import com.monetrix.adsdk.api.AdLoadCallback;
import com.monetrix.adsdk.api.interstitial.InstlAd;
import com.thinkup.core.api.BaseAd;

/**
 * Callback for interstitial ad request.
 */
public final class InterstitialLoadCallback implements AdLoadCallback<InstlAd> {
    public final InterstitialInitCallback initCallback;

    public InterstitialLoadCallback(InterstitialInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void onAdLoaded(InstlAd instlAd) {
        initCallback.adapter.mAd = instlAd;
        if (initCallback.adapter.mLoadListener != null) {
            // An empty BaseAd array is passed, and no event listener is attached yet because show
            // attaches it.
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
