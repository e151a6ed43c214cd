/*
 * Reports the outcome of a non-bidding rewarded ad load to the adapter. Success stores the ad in
 * mAd, which makes isAdReady true, and then signals the cached load. An error is logged and
 * reported as a load failure, with its code as text.
 */
package com.anythink.monetrix.adapter;

import com.monetrix.adsdk.api.AdError;
import com.monetrix.adsdk.api.AdLoadCallback;
import com.monetrix.adsdk.api.reward.RwdAd;

final class RewardLoadCallback implements AdLoadCallback<RwdAd> {
    private final RewardInitCallback initCallback;

    RewardLoadCallback(RewardInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    @Override
    public void onError(AdError adError) {
        String message = "onError " + adError.getCode() + ";" + adError.getMessage();
        initCallback.adapter.log(message);
        initCallback.adapter.notifyATLoadFail(adError.getCode() + "", message);
    }

    @Override
    public void onAdLoaded(RwdAd rwdAd) {
        initCallback.adapter.mAd = rwdAd;
        if (initCallback.adapter.mLoadListener != null) {
            initCallback.adapter.mLoadListener.onAdCacheLoaded();
        }
    }
}
