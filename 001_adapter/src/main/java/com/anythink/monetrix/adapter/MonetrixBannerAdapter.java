/*
 * Adapts the network SDK's banner ads to the mediation framework's custom banner adapter. Both
 * load entry points read the app and placement ids from server extras and reject empty ids or a
 * non-Activity context. They then ask MonetrixInitManager to initialise the SDK with a callback
 * that starts the actual load: BannerInitCallback for plain loads, BannerBiddingInitCallback for
 * bidding. Those callbacks write the loaded banner into mAd and attach listener, which forwards
 * display, click and close events. getBannerView and isAdReady then read mAd, and destory releases
 * it.
 */
package com.anythink.monetrix.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.monetrix.adsdk.Monetrix;
import com.monetrix.adsdk.api.AdError;
import com.monetrix.adsdk.api.AdListener;
import com.monetrix.adsdk.api.banner.BannerAd;
import com.thinkup.banner.unitgroup.api.CustomBannerAdapter;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;
import com.thinkup.core.api.TUInitMediation;

import java.util.Map;

/**
 * Thinkup banner adapter.
 */
public class MonetrixBannerAdapter extends CustomBannerAdapter {

    /**
     * Package-private so the load callbacks can set it. It is null until a load succeeds and null
     * again after destory.
     */
    BannerAd mAd;
    public String mAppId;
    /**
     * Public because the init callbacks read it to build the load request.
     */
    public String mPlacementId;

    /**
     * localExtras is not read. Both ids come from server extras under the keys appid and slot_id
     * and are overwritten on every request.
     */
    private void initRequestParams(Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        mAppId = TUInitMediation.getStringFromMap(serverExtras, "appid");
        mPlacementId = TUInitMediation.getStringFromMap(serverExtras, "slot_id");
    }

    @Override
    public View getBannerView() {
        return mAd != null ? mAd.adView() : null;
    }

    @Override
    public boolean isAdReady() {
        // Ready only means a banner object is stored; the banner's own state is not checked.
        if (mAd == null) {
            log("ad empty.");
            return false;
        }
        return true;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        log("loadCustomNetworkAd start");
        initRequestParams(serverExtras, localExtras);
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPlacementId)) {
            notifyATLoadFail("", "GTD appid or unitId is empty.");
            return;
        }
        // This check runs after the id check, so a request with empty ids reports the id error
        // first.
        if (!(context instanceof Activity)) {
            notifyATLoadFail("", "Context must be activity.");
            return;
        }
        MonetrixInitManager.getInstance().initSDK(context, serverExtras, new BannerInitCallback(this));
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, TUBiddingListener tuBiddingListener) {
        log("startBiddingRequest start");
        initRequestParams(serverExtras, localExtras);
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPlacementId)) {
            String error = "startBiddingRequest GTD appid or unitId is empty.";
            if (tuBiddingListener != null) {
                tuBiddingListener.onC2SBiddingResultWithCache(TUBiddingResult.fail(error), null);
            }
            log(error);
            // Returns true on these early exits too, since the failure has already gone to the
            // listener when one was given.
            return true;
        }
        if (!(context instanceof Activity)) {
            String error = "startBiddingRequest Context must be activity.";
            if (tuBiddingListener != null) {
                tuBiddingListener.onC2SBiddingResultWithCache(TUBiddingResult.fail(error), null);
            }
            log(error);
            return true;
        }
        // The bid outcome arrives later through the bidding listener, by way of the init and load
        // callbacks.
        MonetrixInitManager.getInstance().initSDK(context, serverExtras, new BannerBiddingInitCallback(this, tuBiddingListener));
        return true;
    }

    @Override
    public void destory() {
        if (mAd != null) {
            mAd.destroy();
        }
        // Cleared even when mAd was already null, so later isAdReady calls return false.
        mAd = null;
    }

    @Override
    public String getNetworkPlacementId() {
        return mPlacementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return Monetrix.getSDKVersionName();
    }

    @Override
    public String getNetworkName() {
        return "Monetrix";
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        return MonetrixInitManager.getInstance().setUserDataConsent(context, isConsent, isEUTraffic);
    }

    /**
     * Attached to the banner in BannerLoadCallback and BannerBiddingLoadCallback. Maps network
     * events onto the impression listener, which may be null.
     */
    AdListener listener = new AdListener() {
        @Override
        public void onAdDisplayed() {
            log("onAdDisplayed");
            if (mImpressionEventListener != null) {
                mImpressionEventListener.onBannerAdShow();
            }
        }

        @Override
        public void onAdClicked() {
            log("onAdClicked");
            if (mImpressionEventListener != null) {
                mImpressionEventListener.onBannerAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");
            if (mImpressionEventListener != null) {
                mImpressionEventListener.onBannerAdClose();
            }
        }

        @Override
        public void onAdOpened() {
            // Only logged; no framework event is raised.
            log("onAdOpened");
        }

        @Override
        public void onAdError(AdError adError) {
            String error = "onAdError " + adError.getCode() + ";" + adError.getMessage();
            log(error);
            // An ad error reported here goes through the load-failure path with an empty code.
            notifyATLoadFail("", error);
        }
    };

    /**
     * The body is empty, so every message passed here is discarded.
     */
    final void log(String s) {
    }
}
