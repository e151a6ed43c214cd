/*
 * Adapts the network SDK's interstitial ads to the mediation framework's custom interstitial
 * adapter. Both load entry points read the app and placement ids from server extras and reject
 * empty ids or a non-Activity context. They then ask MonetrixInitManager to initialise the SDK
 * with a callback that performs the load: InterstitialInitCallback for plain loads,
 * InterstitialBiddingInitCallback for bidding. The loaded ad lands in mAd. show attaches listener
 * and displays the ad, and listener forwards display, click, close and error events to the
 * impression listener.
 */
package com.anythink.monetrix.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.monetrix.adsdk.Monetrix;
import com.monetrix.adsdk.api.AdError;
import com.monetrix.adsdk.api.AdListener;
import com.monetrix.adsdk.api.interstitial.InstlAd;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;
import com.thinkup.core.api.TUInitMediation;
import com.thinkup.interstitial.unitgroup.api.CustomInterstitialAdapter;

import java.util.Map;

/**
 * Thinkup interstitial adapter.
 */
public class MonetrixInterstitialAdapter extends CustomInterstitialAdapter {

    /**
     * Set by the load callbacks. show dereferences it directly, so isAdReady should confirm it is
     * non-null first.
     */
    InstlAd mAd;
    public String mAppId;
    public String mPlacementId;

    /**
     * localExtras is unused. The ids come from server extras under the keys appid and slot_id and
     * replace any earlier values.
     */
    private void initRequestParams(Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        mAppId = TUInitMediation.getStringFromMap(serverExtras, "appid");
        mPlacementId = TUInitMediation.getStringFromMap(serverExtras, "slot_id");
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        log("loadCustomNetworkAd start");
        initRequestParams(serverExtras, localExtras);
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPlacementId)) {
            notifyATLoadFail("", "GTD appid or unitId is empty.");
            return;
        }
        // Runs only after the ids pass, so empty ids are reported before a wrong context.
        if (!(context instanceof Activity)) {
            notifyATLoadFail("", "Context must be activity.");
            return;
        }
        MonetrixInitManager.getInstance().initSDK(context, serverExtras, new InterstitialInitCallback(this));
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
            // Returns true on early exits as well, since the failure has already been passed to
            // the listener if one was given.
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
        // The bid result arrives later through the init and load callbacks.
        MonetrixInitManager.getInstance().initSDK(context, serverExtras, new InterstitialBiddingInitCallback(this, tuBiddingListener));
        return true;
    }

    @Override
    public void destory() {
        if (mAd != null) {
            mAd.destroy();
        }
        // Nulled unconditionally so that isAdReady returns false afterwards.
        mAd = null;
    }

    @Override
    public boolean isAdReady() {
        if (mAd == null) {
            log("ad empty.");
            return false;
        }
        return true;
    }

    @Override
    public void show(Activity activity) {
        // The event listener is attached here, just before showing, rather than in the load
        // callbacks.
        mAd.setAdListener(listener);
        mAd.show();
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
     * Maps SDK events onto the impression listener and skips each forward when that listener is
     * null.
     */
    private AdListener listener = new AdListener() {
        @Override
        public void onAdDisplayed() {
            log("onAdDisplayed");
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdShow();
            }
        }

        @Override
        public void onAdClicked() {
            log("onAdClicked");
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");
            if (mImpressListener != null) {
                mImpressListener.onInterstitialAdClose();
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
            if (mImpressListener != null) {
                // The error text is passed as both arguments. The same error is then also sent
                // through the load-failure path with the SDK's code.
                mImpressListener.onInterstitialAdVideoError(error, error);
            }
            notifyATLoadFail(adError.getCode() + "", error);
        }
    };

    /**
     * The body is empty, so every message passed here is discarded.
     */
    final void log(String s) {
    }
}
