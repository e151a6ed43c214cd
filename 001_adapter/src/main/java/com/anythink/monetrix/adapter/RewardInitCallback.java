/*
 * Starts a non-bidding load once SDK init succeeds. It requests a rewarded ad for the adapter's
 * placement with RewardLoadCallback as the receiver. An init failure is sent to the adapter's load
 * failure path with an empty error code.
 */
package com.anythink.monetrix.adapter;

import com.monetrix.adsdk.api.reward.RwdAdLoad;
import com.monetrix.adsdk.api.reward.RwdAdLoader;
import com.thinkup.core.api.MediationInitCallback;

final class RewardInitCallback implements MediationInitCallback {
    final MonetrixRewardVideoAdapter adapter;

    RewardInitCallback(MonetrixRewardVideoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess() {
        RwdAdLoad request = new RwdAdLoad.Builder()
                .withPlacementId(adapter.mPlacementId)
                .build();
        RwdAdLoader loader = new RwdAdLoader.Builder()
                .withAdLoadCallback(new RewardLoadCallback(this))
                .build();
        loader.loadAd(request);
    }

    @Override
    public void onFail(String errorMsg) {
        adapter.notifyATLoadFail("", errorMsg);
    }
}
