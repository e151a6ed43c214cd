/*
 * Adapts an ad network's interstitial ads to the mediation framework's custom interstitial
 * contract, through either a plain waterfall load or a client-side bidding load. Both flows read
 * the ids, start a request that bumps a generation counter and drops any held ad, wait for SDK
 * init, then load. Every async callback checks its captured generation, so late results from older
 * requests are ignored or destroyed. At most one loaded ad is held, with a consumed flag.
 * Synchronized replace, release and take methods keep that ad consistent between load callbacks,
 * show and destroy.
 */
package com.anythink.monetrix.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.monetrix.adsdk.Monetrix;
import com.monetrix.adsdk.api.AdBid;
import com.monetrix.adsdk.api.AdError;
import com.monetrix.adsdk.api.AdListener;
import com.monetrix.adsdk.api.AdLoadCallback;
import com.monetrix.adsdk.api.interstitial.InstlAd;
import com.monetrix.adsdk.api.interstitial.InstlAdLoad;
import com.monetrix.adsdk.api.interstitial.InstlAdLoader;
import com.thinkup.core.api.MediationInitCallback;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;
import com.thinkup.core.api.TUInitMediation;
import com.thinkup.interstitial.unitgroup.api.CustomInterstitialAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Interstitial adapter for Monetrix.
 *
 * <p>This adapter supports both waterfall and bidding flows. Only the latest successfully
 * loaded ad is retained.
 */
public class MonetrixInterstitialAdapter extends CustomInterstitialAdapter {

    /**
     * beginRequest and destory increment this counter, and each async callback keeps the value it
     * started with. Example: request 1 is in flight when request 2 begins, so the counter is 2 and
     * every callback holding 1 now fails isRequestActive.
     */
    private final AtomicInteger mRequestGeneration = new AtomicInteger();

    /**
     * Both ids are overwritten from serverExtras on every load or bidding call. They are null or
     * empty when the keys are absent.
     */
    public String mAppId;
    public String mPlacementId;

    /**
     * Written only inside the synchronized replace, release and take methods. It is volatile
     * because isAdReady, getNetworkInfoMap and isCurrentAd read it without the lock.
     */
    private volatile InstlAd mAd;
    /**
     * Set once takeAdForShow hands the ad out, so the same ad is not shown twice. It is cleared by
     * beginRequest and replaceAd.
     */
    private volatile boolean mConsumed;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        log("loadCustomNetworkAd start");

        // Fields are assigned before validation, so they keep the new (possibly empty) values even
        // when this request fails straight away.
        initRequestParams(serverExtras, localExtras);

        // The app id is tested first, so when both ids are missing the reported code is 700.
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPlacementId)) {
            // 700: app id empty, 704: slot id empty
            final int errorCode = TextUtils.isEmpty(mAppId)
                    ? 700
                    : 704;
            notifyATLoadFail(String.valueOf(errorCode), AdError.getMessage(errorCode));
            return;
        }

        // The request starts before SDK init, so an older in-flight request is invalidated and its
        // ad released even if init then fails.
        final int requestId = beginRequest();
        MonetrixAdapter.getInstance().initSDK(context, serverExtras, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                log("SDK init success");
                loadWaterfallAd(requestId);
            }

            @Override
            public void onFail(String errorMsg) {
                log("SDK init onFail; errorMsg:" + errorMsg);
                // An init failure is reported only if no newer request or destory has happened in
                // the meantime.
                if (isRequestActive(requestId)) {
                    notifyATLoadFail("702", errorMsg);
                }
            }
        });
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras,
                                       TUBiddingListener biddingListener) {
        log("startBiddingRequest start");

        initRequestParams(serverExtras, localExtras);

        // Shared by every failure path and the success path of this one bidding request. Its
        // compareAndSet lets exactly the first outcome reach the listener.
        final AtomicBoolean notified = new AtomicBoolean(false);
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPlacementId)) {
            // 700: app id empty, 704: slot id empty
            final int errorCode = TextUtils.isEmpty(mAppId)
                    ? 700
                    : 704;
            final String message = AdError.getMessage(errorCode);
            notifyBiddingFailed(biddingListener, notified, message);
            log(message);
            // Returns true even on this early failure, because the outcome is delivered through
            // the listener.
            return true;
        }

        // With no listener there is nowhere to send a result, so no request is started. The
        // validation branch above is harmless here too, since notifyBiddingFailed returns on a
        // null listener.
        if (biddingListener == null) {
            log("Bidding listener is null.");
            return true;
        }

        final int requestId = beginRequest();
        MonetrixAdapter.getInstance().initSDK(context, serverExtras, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                log("SDK init success");
                loadBiddingAd(requestId, biddingListener, notified);
            }

            @Override
            public void onFail(String errorMsg) {
                log("SDK init onFail; errorMsg:" + errorMsg);
                if (isRequestActive(requestId)) {
                    notifyBiddingFailed(biddingListener, notified, errorMsg);
                }
            }
        });
        return true;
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
    public void destory() {
        // Incrementing before the release makes pending callbacks stale. A late onAdLoaded then
        // destroys its ad instead of storing it on a destroyed adapter.
        mRequestGeneration.incrementAndGet();
        log("destory");
        releaseAd(null);
    }

    @Override
    public boolean isAdReady() {
        // The volatile field is read once, so the null check and hasExpired apply to the same
        // object.
        final InstlAd localAd = mAd;
        if (localAd == null || mConsumed) {
            log("ad empty.");
            return false;
        }

        try {
            // Any exception while checking expiry counts as not ready.
            return !localAd.hasExpired();
        } catch (Throwable throwable) {
            log("Check ad ready failed: " + safeMessage(throwable));
            return false;
        }
    }

    @Override
    public void show(Activity activity) {
        // Taking the ad marks it consumed under the lock. A second show before close therefore
        // gets null and reports SHOW_NOT_READY.
        final InstlAd localAd = takeAdForShow();
        if (localAd == null) {
            notifyShowFailed("SHOW_NOT_READY", "Monetrix interstitial ad is not ready.", null);
            return;
        }

        try {
            // The listener is bound to this exact ad, so its events are honoured only while the ad
            // is still the one held.
            localAd.setAdListener(createAdListener(localAd));
            localAd.show();
        } catch (Throwable throwable) {
            // Passing the ad lets notifyShowFailed release it, provided it is still current.
            notifyShowFailed("SHOW_EXCEPTION", safeMessage(throwable), localAd);
        }
    }

    @Override
    public Map<String, Object> getNetworkInfoMap() {
        // Describes whichever ad is held now, and is an empty map when none is.
        return buildNetworkInfo(mAd);
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        return MonetrixAdapter.getInstance().setUserDataConsent(context, isConsent, isEUTraffic);
    }

    private void initRequestParams(Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        mAppId = TUInitMediation.getStringFromMap(serverExtras, "appid");
        mPlacementId = TUInitMediation.getStringFromMap(serverExtras, "slot_id");
    }

    /**
     * Called from both load flows just before SDK init. It returns the id that the callbacks
     * compare against later.
     */
    private int beginRequest() {
        final int requestId = mRequestGeneration.incrementAndGet();
        log("Begin request, requestId=" + requestId);

        // A new request drops any previously loaded ad.
        releaseAd(null);
        // A fresh request starts unconsumed, even though the ad was just released.
        mConsumed = false;
        return requestId;
    }

    private boolean isRequestActive(int requestId) {
        return requestId == mRequestGeneration.get();
    }

    /**
     * An identity comparison. It turns false once the ad is released or replaced, which silences
     * that ad's listener events.
     */
    private boolean isCurrentAd(InstlAd ad) {
        return mAd == ad;
    }

    private void loadWaterfallAd(final int requestId) {
        // Checked again because the init callback can arrive after a newer request or destory.
        if (!isRequestActive(requestId)) {
            log("Ignore stale waterfall request before load, requestId=" + requestId);
            return;
        }

        log("Start waterfall SDK load, requestId=" + requestId);
        try {
            new InstlAdLoader.Builder()
                    .withAdLoadCallback(new AdLoadCallback<InstlAd>() {
                        @Override
                        public void onAdLoaded(InstlAd loadedAd) {
                            // Nothing else references a stale ad, so it is destroyed here rather
                            // than left alive.
                            if (!isRequestActive(requestId)) {
                                log("Destroy stale waterfall ad, requestId=" + requestId);
                                destroyAd(loadedAd);
                                return;
                            }

                            // The ad is stored before onAdCacheLoaded, so isAdReady already
                            // returns true when the framework reacts.
                            replaceAd(loadedAd);
                            if (mLoadListener != null) {
                                mLoadListener.onAdCacheLoaded();
                            }
                        }

                        @Override
                        public void onError(AdError adError) {
                            if (!isRequestActive(requestId)) {
                                log("Ignore stale waterfall error callback, requestId=" + requestId);
                                return;
                            }
                            final String message = "onError " + adError.getCode() + ";" + adError.getMessage();
                            log(message);
                            notifyATLoadFail(String.valueOf(adError.getCode()), message);
                        }
                    })
                    .build()
                    .loadAd(new InstlAdLoad.Builder()
                            .withPlacementId(mPlacementId)
                            .addExtra("mediation", MonetrixAdapter.getInstance().createMediationExtra())
                            .build());
        } catch (Throwable throwable) {
            // Catches exceptions thrown synchronously while building the loader or calling loadAd.
            if (isRequestActive(requestId)) {
                notifyATLoadFail("LOAD_EXCEPTION", safeMessage(throwable));
            }
        }
    }

    private void loadBiddingAd(final int requestId, final TUBiddingListener biddingListener,
                               final AtomicBoolean notified) {
        if (!isRequestActive(requestId)) {
            log("Ignore stale bidding request before load, requestId=" + requestId);
            return;
        }

        log("Start bidding SDK load, requestId=" + requestId);
        try {
            new InstlAdLoader.Builder()
                    .withAdLoadCallback(new AdLoadCallback<InstlAd>() {
                        @Override
                        public void onAdLoaded(InstlAd loadedAd) {
                            if (!isRequestActive(requestId)) {
                                log("Destroy stale bidding ad, requestId=" + requestId);
                                destroyAd(loadedAd);
                                return;
                            }

                            // The bid must exist and have a positive price. Example: a price of 0
                            // destroys the ad and sends a failure result.
                            final AdBid bid = loadedAd.getBid();
                            if (bid == null || bid.getBiddingPrice() <= 0) {
                                destroyAd(loadedAd);
                                notifyBiddingFailed(biddingListener, notified,
                                        "Monetrix returned invalid bidding data.");
                                return;
                            }

                            // The ad is stored before the compareAndSet below, so it is kept even
                            // if a result was already sent for this request.
                            replaceAd(loadedAd);

                            final BidNoticeHandler noticeHandler = new BidNoticeHandler(loadedAd);
                            if (notified.compareAndSet(false, true)) {
                                String bidToken = bid.getBidId();
                                // If the network gives no bid id, a random UUID is used so the
                                // success result always carries a non-empty token.
                                if (TextUtils.isEmpty(bidToken)) {
                                    bidToken = UUID.randomUUID().toString();
                                }
                                // Reports the bid's own price, tagged as USD, together with the
                                // notice handler built for this ad.
                                biddingListener.onC2SBiddingResultWithCache(
                                        TUBiddingResult.success(
                                                bid.getBiddingPrice(),
                                                bidToken,
                                                noticeHandler,
                                                TUAdConst.CURRENCY.USD),
                                        null);
                            }
                        }

                        @Override
                        public void onError(AdError adError) {
                            if (!isRequestActive(requestId)) {
                                log("Ignore stale bidding error callback, requestId=" + requestId);
                                return;
                            }
                            final String message = "onError " + adError.getCode() + ";" + adError.getMessage();
                            log(message);
                            notifyBiddingFailed(biddingListener, notified, message);
                        }
                    })
                    .build()
                    .loadAd(new InstlAdLoad.Builder()
                            .withPlacementId(mPlacementId)
                            .addExtra("mediation", MonetrixAdapter.getInstance().createMediationExtra())
                            .build());
        } catch (Throwable throwable) {
            if (isRequestActive(requestId)) {
                notifyBiddingFailed(biddingListener, notified, safeMessage(throwable));
            }
        }
    }

    private AdListener createAdListener(InstlAd ad) {
        return new AdListener() {
            @Override
            public void onAdDisplayed() {
                // Events from an ad no longer held are dropped. This covers an ad replaced by a
                // newer load or released by destory.
                if (!isCurrentAd(ad)) {
                    return;
                }
                log("onAdDisplayed");
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdShow();
                }
            }

            @Override
            public void onAdClicked() {
                if (!isCurrentAd(ad)) {
                    return;
                }
                log("onAdClicked");
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClicked();
                }
            }

            @Override
            public void onAdOpened() {
                if (!isCurrentAd(ad)) {
                    return;
                }
                log("onAdOpened");
            }

            @Override
            public void onAdClosed() {
                if (!isCurrentAd(ad)) {
                    return;
                }
                log("onAdClosed");
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClose();
                }
                // The closed ad is destroyed and cleared, so isAdReady is false until another
                // load.
                releaseAd(ad);
            }

            @Override
            public void onAdError(AdError adError) {
                if (!isCurrentAd(ad)) {
                    return;
                }
                final String message = "onAdError " + adError.getCode() + ";" + adError.getMessage();
                log(message);
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdVideoError(String.valueOf(adError.getCode()), message);
                }
                // Dismiss type for an error close.
                mDismissType = 99;
                // An error during display ends the ad the same way a close does. It is released
                // after the framework is told about the error.
                releaseAd(ad);
            }
        };
    }

    private Map<String, Object> buildNetworkInfo(InstlAd ad) {
        // The map is freshly allocated on every call.
        final Map<String, Object> networkInfo = new HashMap<>();
        if (ad == null) {
            return networkInfo;
        }

        try {
            // If a getter throws, the keys already added stay and the partial map is returned.
            networkInfo.put("monetrix_creative_id", ad.getCreativeId());
            final AdBid bid = ad.getBid();
            if (bid != null) {
                networkInfo.put("monetrix_bid_id", bid.getBidId());
                networkInfo.put("monetrix_bid_price", bid.getBiddingPrice());
            }
        } catch (Throwable throwable) {
            log("Get network info failed: " + safeMessage(throwable));
        }
        return networkInfo;
    }

    private void notifyBiddingFailed(TUBiddingListener biddingListener,
                                     AtomicBoolean notified,
                                     String message) {
        // A null listener makes this a no-op, which the early validation failure in
        // startBiddingRequest relies on.
        if (biddingListener == null) {
            return;
        }
        // Only the first outcome, success or failure, reaches the listener. Later calls do
        // nothing.
        if (notified.compareAndSet(false, true)) {
            biddingListener.onC2SBiddingResultWithCache(TUBiddingResult.fail(message), null);
        }
    }

    private void notifyShowFailed(String code, String message, InstlAd ad) {
        // Dismiss type for an error close.
        mDismissType = 99;
        if (mImpressListener != null) {
            mImpressListener.onInterstitialAdVideoError(code, message);
        }
        // ad is null when there was nothing to show, so nothing is released in that case.
        if (ad != null) {
            releaseAd(ad);
        }
    }

    /**
     * Synchronized with replaceAd and releaseAd, so the ad cannot be swapped between the checks
     * and the consume. An expired ad, or one whose expiry check throws, is cleared and destroyed,
     * and null is returned without touching mConsumed.
     */
    private synchronized InstlAd takeAdForShow() {
        final InstlAd localAd = mAd;
        if (localAd == null || mConsumed) {
            return null;
        }

        try {
            if (localAd.hasExpired()) {
                mAd = null;
                destroyAd(localAd);
                return null;
            }
        } catch (Throwable throwable) {
            log("Check ad ready failed: " + safeMessage(throwable));
            mAd = null;
            destroyAd(localAd);
            return null;
        }

        mConsumed = true;
        return localAd;
    }

    /**
     * The old ad is destroyed only when it is a different object, so storing the same instance
     * twice never destroys the ad that was just stored.
     */
    private synchronized void replaceAd(InstlAd newAd) {
        final InstlAd oldAd = mAd;
        mAd = newAd;
        mConsumed = false;

        if (oldAd != null && oldAd != newAd) {
            destroyAd(oldAd);
        }
    }

    /**
     * A null argument releases whatever is held. A non-null argument releases only if it is still
     * the held ad. Example: ad A closes after ad B was loaded, so A is not B, the method returns,
     * and B is kept.
     */
    private synchronized void releaseAd(InstlAd ad) {
        final InstlAd localAd = mAd;
        if (ad != null && localAd != ad) {
            return;
        }
        mAd = null;
        if (localAd != null) {
            destroyAd(localAd);
        }
    }

    private void destroyAd(InstlAd ad) {
        try {
            // Exceptions are swallowed so the cleanup paths that call this always finish their own
            // state changes.
            ad.destroy();
        } catch (Throwable throwable) {
            log("Destroy ad failed: " + safeMessage(throwable));
        }
    }

    /**
     * Falls back to the class's simple name when there is no message. Example: a
     * NullPointerException with a null message yields "NullPointerException".
     */
    private String safeMessage(Throwable throwable) {
        String message = throwable.getMessage();
        if (message == null) {
            message = throwable.getClass().getSimpleName();
        }
        return message;
    }

    // Logging is disabled.
    private void log(String message) {
    }
}
