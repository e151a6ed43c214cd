// Stand-in for the ThinkUp mediation host's API (no registry serves it): only what the Monetrix adapters use.
package com.thinkup.rewardvideo.unitgroup.api;

public interface CustomRewardedVideoEventListener {
    void onReward();

    void onRewardedVideoAdPlayStart();

    void onRewardedVideoAdPlayEnd();

    void onRewardedVideoAdPlayClicked();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdPlayFailed(String errorCode, String errorMsg);
}
