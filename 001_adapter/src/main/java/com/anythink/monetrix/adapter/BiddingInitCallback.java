/*
 * Starts a bidding load once SDK init succeeds. It requests a rewarded ad for the adapter's
 * placement and hands the result to BiddingLoadCallback, which reports to the stored bidding
 * listener. An init failure goes to the adapter's load failure path with an empty error code
 * instead.
 */
package com.anythink.monetrix.adapter;

import com.monetrix.adsdk.api.reward.RwdAdLoad;
import com.monetrix.adsdk.api.reward.RwdAdLoader;
import com.thinkup.core.api.MediationInitCallback;
import com.thinkup.core.api.TUBiddingListener;

final class BiddingInitCallback implements MediationInitCallback {
    final MonetrixRewardVideoAdapter adapter;
    final TUBiddingListener listener;

    BiddingInitCallback(MonetrixRewardVideoAdapter adapter, TUBiddingListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        // mPlacementId was set by startBiddingRequest before init was requested.
        RwdAdLoad request = new RwdAdLoad.Builder()
                .withPlacementId(adapter.mPlacementId)
                .build();
        RwdAdLoader loader = new RwdAdLoader.Builder()
                .withAdLoadCallback(new BiddingLoadCallback(this))
                .build();
        loader.loadAd(request);
    }

    @Override
    public void onFail(String errorMsg) {
        adapter.notifyATLoadFail("", errorMsg);
    }
}
