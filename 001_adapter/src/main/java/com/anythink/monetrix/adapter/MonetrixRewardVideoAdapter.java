/*
 * Rewarded-video adapter that loads, bids for and shows ads from the ad SDK on behalf of the
 * mediation layer. Both loadCustomNetworkAd and startBiddingRequest read the app and placement ids
 * from the server settings and reject empty ids or a non-Activity context. They then ask
 * MonetrixInitManager to init and pass a callback that loads the ad once init succeeds. The load
 * callbacks store the loaded ad in mAd, and show attaches the listener below, which forwards
 * reward, display, click, close and error events to the impression listener.
 */
package com.anythink.monetrix.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.monetrix.adsdk.api.AdError;
import com.monetrix.adsdk.api.AdListener;
import com.monetrix.adsdk.api.reward.RwdAd;
import com.monetrix.adsdk.api.reward.RwdAdListener;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;
import com.thinkup.core.api.TUInitMediation;
import com.thinkup.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.Map;

public class MonetrixRewardVideoAdapter extends CustomRewardVideoAdapter {

    public String mAppId;
    public String mPlacementId;

    /**
     * Package-private so the load callbacks can store the loaded ad; null means nothing is ready,
     * and destory resets it.
     */
    RwdAd mAd;

    /**
     * Both ids come from serverExtra only.
     */
    private void initRequestParams(Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        mAppId = TUInitMediation.getStringFromMap(serverExtra, "appid");
        mPlacementId = TUInitMediation.getStringFromMap(serverExtra, "slot_id");
    }

    void log(String msg) {
    }

    @Override
    public void loadCustomNetworkAd(
            Context context,
            Map<String, Object> serverExtra,
            Map<String, Object> localExtra
    ) {
        log("loadCustomNetworkAd start");

        initRequestParams(serverExtra, localExtra);
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPlacementId)) {
            notifyATLoadFail("", "GTD appid or unitId is empty.");
            return;
        }

        // Checked before init, so a non-Activity context never starts SDK init or a load.
        if (!(context instanceof Activity)) {
            notifyATLoadFail("", "Context must be activity.");
            return;
        }

        // If init has already succeeded, the callback's onSuccess runs immediately on this thread
        // and starts the load.
        MonetrixInitManager.getInstance().initSDK(context, serverExtra, new RewardInitCallback(this));
    }

    /**
     * Attached only in show, so these events are forwarded only for a shown ad; each forward
     * checks mImpressionListener for null.
     */
    private AdListener listener = new RwdAdListener() {
        @Override
        public void onAdRewarded() {
            log("onAdRewarded");
            if (mImpressionListener != null) {
                mImpressionListener.onReward();
            }
        }

        @Override
        public void onAdError(AdError adError) {
            String message = "onAdError " + adError.getCode() + ";" + adError.getMessage();
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayFailed(message, message);
            }
            // An SDK error during display is reported both as a play failure and through the load
            // failure path, with the error code as text.
            notifyATLoadFail(adError.getCode() + "", message);
        }

        @Override
        public void onAdDisplayed() {
            log("onAdDisplayed");
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayStart();
            }
        }

        @Override
        public void onAdClicked() {
            log("onAdClicked");
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdPlayClicked();
            }
        }

        // Opening is only logged; the impression listener learns of display through onAdDisplayed.
        @Override
        public void onAdOpened() {
            log("onAdOpened");
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");
            if (mImpressionListener != null) {
                mImpressionListener.onRewardedVideoAdClosed();
            }
        }
    };

    @Override
    public boolean isAdReady() {
        // Readiness means only that a load callback stored an ad; no state of the ad itself is
        // checked.
        if (mAd == null) {
            log("ad empty.");
            return false;
        }
        return true;
    }

    @Override
    public void show(Activity activity) {
        // Precondition: isAdReady is true, since mAd is used here without a null check.
        mAd.setAdListener(listener);
        mAd.show();
    }

    @Override
    public void destory() {
        if (mAd != null) {
            mAd.destroy();
        }
        mAd = null;
    }

    @Override
    public String getNetworkPlacementId() {
        return mPlacementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return MonetrixInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public String getNetworkName() {
        return MonetrixInitManager.getInstance().getNetworkName();
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        return MonetrixInitManager.getInstance().setUserDataConsent(context,isConsent,isEUTraffic);
    }

    @Override
    public boolean startBiddingRequest(Context context,Map<String, Object> serverExtra,Map<String, Object> localExtra, final TUBiddingListener tuBiddingListener) {
        log("startBiddingRequest start");
        initRequestParams(serverExtra, localExtra);
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPlacementId)) {
            String message = "startBiddingRequest GTD appid or unitId is empty.";
            if (tuBiddingListener != null) {
                tuBiddingListener.onC2SBiddingResultWithCache(TUBiddingResult.fail(message), null);
            }
            log(message);
            return true;
        }

        if (!(context instanceof Activity)) {
            String message = "startBiddingRequest Context must be activity.";
            if (tuBiddingListener != null) {
                tuBiddingListener.onC2SBiddingResultWithCache(TUBiddingResult.fail(message), null);
            }
            log(message);
            return true;
        }

        // BiddingInitCallback keeps the listener so the later load can report its price and bid id
        // to it.
        MonetrixInitManager.getInstance().initSDK(context, serverExtra, new BiddingInitCallback(this, tuBiddingListener));
        return true;
    }
}
