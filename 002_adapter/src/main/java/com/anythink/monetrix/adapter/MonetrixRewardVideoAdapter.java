/*
 * Loads and shows Monetrix rewarded ads for the mediation layer along two paths, waterfall and
 * bidding, that share the same state. Each path reads the ids, starts a new request generation,
 * initialises the SDK through MonetrixAdapter, and then loads. A successful load is stored in mAd
 * through replaceAd; show takes it out through takeAdForShow, attaches a listener bound to that
 * ad, and relays its events to mImpressionListener. Every asynchronous callback first checks that
 * its request generation, or its ad, is still current, so results from an older request or a
 * replaced ad are dropped or destroyed instead of reaching the listeners. The methods that change
 * mAd together with mConsumed are synchronized on the adapter.
 */
package com.anythink.monetrix.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.monetrix.adsdk.Monetrix;
import com.monetrix.adsdk.api.AdBid;
import com.monetrix.adsdk.api.AdError;
import com.monetrix.adsdk.api.AdLoadCallback;
import com.monetrix.adsdk.api.reward.RwdAd;
import com.monetrix.adsdk.api.reward.RwdAdListener;
import com.monetrix.adsdk.api.reward.RwdAdLoad;
import com.monetrix.adsdk.api.reward.RwdAdLoader;
import com.thinkup.core.api.MediationInitCallback;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;
import com.thinkup.core.api.TUInitMediation;
import com.thinkup.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Rewarded video adapter with a waterfall load path and a bidding load path.
 */
public class MonetrixRewardVideoAdapter extends CustomRewardVideoAdapter {

    /**
     * Both ids are overwritten from serverExtras at the start of every load or bidding request.
     */
    public String mPlacementId;
    /**
     * mPlacementId becomes the placement of each RwdAdLoad and is returned by
     * getNetworkPlacementId. In the code here, mAppId is only checked for emptiness.
     */
    public String mAppId;

    // Set from the load callbacks and taken by show().
    private volatile RwdAd mAd;
    /**
     * Becomes true once takeAdForShow hands mAd out. isAdReady and takeAdForShow then treat the ad
     * as unavailable until replaceAd or beginRequest clears the flag.
     */
    private volatile boolean mConsumed;
    /**
     * show resets this flag each time, so onAdClosed sends play end at most once per show.
     */
    private final AtomicBoolean mPlayEndNotified = new AtomicBoolean(false);
    // Load/bidding callbacks are asynchronous. Generation checks discard stale SDK callbacks
    // after a newer request has already started.
    private final AtomicInteger mRequestGeneration = new AtomicInteger();

    /**
     * Reads "appid" and "slot_id" from serverExtras. An absent key leaves an empty value that the
     * callers reject before any request begins.
     */
    private void initRequestParams(Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        mAppId = TUInitMediation.getStringFromMap(serverExtras, "appid");
        mPlacementId = TUInitMediation.getStringFromMap(serverExtras, "slot_id");
    }

    /**
     * Each listener is bound to the ad it was created for. isCurrentAd drops its events once mAd
     * points elsewhere, for example after beginRequest, destory, an error, or a newer load
     * replacing the ad.
     */
    private RwdAdListener createAdListener(final RwdAd ad) {
        return new RwdAdListener() {
            @Override
            public void onAdDisplayed() {
                if (!isCurrentAd(ad)) return;
                log("onAdDisplayed");
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayStart();
                }
            }

            @Override
            public void onAdClicked() {
                if (!isCurrentAd(ad)) return;
                log("onAdClicked");
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayClicked();
                }
            }

            @Override
            public void onAdRewarded() {
                if (!isCurrentAd(ad)) return;
                log("onAdRewarded");
                if (mImpressionListener != null) {
                    mImpressionListener.onReward();
                }
            }

            @Override
            public void onAdOpened() {
                if (!isCurrentAd(ad)) return;
                log("onAdOpened");
            }

            @Override
            public void onAdClosed() {
                if (!isCurrentAd(ad)) return;
                log("onAdClosed");
                if (mImpressionListener != null) {
                    // Play end is sent once per show, before the close.
                    if (mPlayEndNotified.compareAndSet(false, true)) {
                        mImpressionListener.onRewardedVideoAdPlayEnd();
                    }
                    mImpressionListener.onRewardedVideoAdClosed();
                }
                // Passing the ad releases mAd only if it still holds this ad, so a close arriving
                // late cannot destroy a newer ad.
                releaseAd(ad);
            }

            @Override
            public void onAdError(AdError error) {
                if (!isCurrentAd(ad)) return;
                // The code is reported both as its own string and inside the message; for example,
                // code 5 with message m gives "5" and "onAdError 5;m".
                String errorMsg = "onAdError " + error.getCode() + ";" + error.getMessage();
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayFailed(String.valueOf(error.getCode()), errorMsg);
                }
                mDismissType = 99;
                // After this release mAd is null, so a later onAdClosed from the same ad fails
                // isCurrentAd and sends neither play end nor close.
                releaseAd(ad);
            }
        };
    }

    /**
     * This runs from the init callback, which may arrive after a newer request began, so the
     * generation is checked before the load is built.
     */
    private void loadWaterfallAd(final int requestId) {
        if (!isRequestActive(requestId)) {
            log("Ignore stale waterfall request before load, requestId=" + requestId);
            return;
        }

        log("Start waterfall SDK load, requestId=" + requestId);
        try {
            RwdAdLoad adLoad = new RwdAdLoad.Builder()
                    .withPlacementId(mPlacementId)
                    .addExtra("mediation", MonetrixAdapter.getInstance().createMediationExtra())
                    .build();
            RwdAdLoader loader = new RwdAdLoader.Builder()
                    .withAdLoadCallback(new AdLoadCallback<RwdAd>() {
                        @Override
                        public void onAdLoaded(RwdAd ad) {
                            // A load that finishes after a newer request or after destory is
                            // destroyed here, because it will never be stored or shown.
                            if (!isRequestActive(requestId)) {
                                log("Destroy stale waterfall ad, requestId=" + requestId);
                                destroyAd(ad);
                                return;
                            }
                            // replaceAd destroys any previous ad and clears mConsumed before the
                            // cache-loaded notice, so isAdReady can already see the new ad when
                            // the listener reacts.
                            replaceAd(ad);
                            if (mLoadListener != null) {
                                mLoadListener.onAdCacheLoaded();
                            }
                        }

                        @Override
                        public void onError(AdError error) {
                            if (!isRequestActive(requestId)) {
                                log("Ignore stale waterfall error callback, requestId=" + requestId);
                                return;
                            }
                            String errorMsg = "onError " + error.getCode() + ";" + error.getMessage();
                            log(errorMsg);
                            notifyATLoadFail(String.valueOf(error.getCode()), errorMsg);
                        }
                    })
                    .build();
            loader.loadAd(adLoad);
        } catch (Throwable e) {
            // Exceptions thrown while building or starting the load are reported as a load
            // failure, but only for the request that is still current.
            if (isRequestActive(requestId)) {
                notifyATLoadFail("LOAD_EXCEPTION", safeMessage(e));
            }
        }
    }

    /**
     * bidResultNotified is shared by every result path of one bidding request, so the listener
     * receives at most one success or failure for it.
     */
    private void loadBiddingAd(final int requestId, final TUBiddingListener biddingListener, final AtomicBoolean bidResultNotified) {
        if (!isRequestActive(requestId)) {
            log("Ignore stale bidding request before load, requestId=" + requestId);
            return;
        }

        log("Start bidding SDK load, requestId=" + requestId);
        try {
            RwdAdLoad adLoad = new RwdAdLoad.Builder()
                    .withPlacementId(mPlacementId)
                    .addExtra("mediation", MonetrixAdapter.getInstance().createMediationExtra())
                    .build();
            RwdAdLoader loader = new RwdAdLoader.Builder()
                    .withAdLoadCallback(new AdLoadCallback<RwdAd>() {
                        @Override
                        public void onAdLoaded(RwdAd ad) {
                            if (!isRequestActive(requestId)) {
                                log("Destroy stale bidding ad, requestId=" + requestId);
                                destroyAd(ad);
                                return;
                            }
                            AdBid adBid = ad.getBid();
                            // A null bid, or a price of zero or below, is rejected, and the ad is
                            // destroyed without ever being stored.
                            if (!isValidBid(adBid)) {
                                destroyAd(ad);
                                notifyBiddingFailed(biddingListener, bidResultNotified,
                                        "Monetrix returned invalid bidding data.");
                                return;
                            }

                            // The ad is stored before the bid is reported, so the ad the notice
                            // handler reports on is the same object that show will later take.
                            replaceAd(ad);
                            BidNoticeHandler noticeHandler = new BidNoticeHandler(ad);
                            // If a result was already sent for this request, the ad stays stored
                            // but no second result goes out.
                            if (bidResultNotified.compareAndSet(false, true)) {
                                String bidId = adBid.getBidId();
                                // An empty bid id is replaced with a random UUID, so the success
                                // result always carries an id.
                                if (TextUtils.isEmpty(bidId)) {
                                    bidId = UUID.randomUUID().toString();
                                }
                                biddingListener.onC2SBiddingResultWithCache(
                                        TUBiddingResult.success(adBid.getBiddingPrice(), bidId, noticeHandler,
                                                TUAdConst.CURRENCY.USD), null);
                            }
                        }

                        @Override
                        public void onError(AdError error) {
                            if (!isRequestActive(requestId)) {
                                log("Ignore stale bidding error callback, requestId=" + requestId);
                                return;
                            }
                            String errorMsg = "onError " + error.getCode() + ";" + error.getMessage();
                            log(errorMsg);
                            notifyBiddingFailed(biddingListener, bidResultNotified, errorMsg);
                        }
                    })
                    .build();
            loader.loadAd(adLoad);
        } catch (Throwable e) {
            if (isRequestActive(requestId)) {
                notifyBiddingFailed(biddingListener, bidResultNotified, safeMessage(e));
            }
        }
    }

    /**
     * The generation is incremented first, so callbacks of older requests are already stale when
     * the old ad is released. releaseAd(null) then drops mAd unconditionally.
     */
    private int beginRequest() {
        int requestId = mRequestGeneration.incrementAndGet();
        log("Begin request, requestId=" + requestId);
        // A new request releases any previously loaded ad.
        releaseAd(null);
        mConsumed = false;
        return requestId;
    }

    private boolean isRequestActive(int requestId) {
        // Equality with the latest value means that no beginRequest or destory has run since
        // requestId was issued.
        return requestId == mRequestGeneration.get();
    }

    private boolean isCurrentAd(RwdAd ad) {
        return mAd == ad;
    }

    // --------------------------------------------------------------------------------------------
    // Rewarded bidding helpers
    // --------------------------------------------------------------------------------------------

    private boolean isValidBid(AdBid adBid) {
        if (adBid == null) {
            return false;
        }
        // For example, a price of 0.0 fails this check and 0.01 passes it.
        return adBid.getBiddingPrice() > 0d;
    }

    private Map<String, Object> buildNetworkInfo(RwdAd ad) {
        Map<String, Object> info = new HashMap<>();
        // With no ad the map is empty. If reading a field throws, the map keeps the keys added
        // before the failure.
        if (ad == null) {
            return info;
        }
        try {
            info.put("monetrix_creative_id", ad.getCreativeId());
            AdBid bid = ad.getBid();
            if (bid != null) {
                info.put("monetrix_bid_id", bid.getBidId());
                info.put("monetrix_bid_price", bid.getBiddingPrice());
            }
        } catch (Throwable e) {
            log("Get network info failed: " + safeMessage(e));
        }
        return info;
    }

    private void notifyBiddingFailed(TUBiddingListener biddingListener, AtomicBoolean bidResultNotified, String errorMsg) {
        // A null listener is skipped. The compareAndSet lets only the first of the request's
        // success or failure paths reach the listener.
        if (biddingListener != null && bidResultNotified.compareAndSet(false, true)) {
            biddingListener.onC2SBiddingResultWithCache(TUBiddingResult.fail(errorMsg), null);
        }
    }

    /**
     * The ad is released only when one is passed, and then only if mAd still holds it; show passes
     * null when it took nothing.
     */
    private void notifyShowFailed(String code, String message, RwdAd ad) {
        mDismissType = 99;
        if (mImpressionListener != null) {
            mImpressionListener.onRewardedVideoAdPlayFailed(code, message);
        }
        if (ad != null) {
            releaseAd(ad);
        }
    }

    /**
     * Synchronized with replaceAd and releaseAd, so reading mAd and mConsumed and marking the ad
     * happen as one step. An expired ad, or one whose expiry check throws, is cleared and
     * destroyed, and show then reports not ready.
     */
    private synchronized RwdAd takeAdForShow() {
        RwdAd ad = mAd;
        if (ad == null || mConsumed) {
            return null;
        }

        try {
            if (ad.hasExpired()) {
                mAd = null;
                destroyAd(ad);
                return null;
            }
        } catch (Throwable e) {
            log("Check ad ready failed: " + safeMessage(e));
            mAd = null;
            destroyAd(ad);
            return null;
        }

        // Mark the ad consumed so it is not handed out for a second show.
        mConsumed = true;
        return ad;
    }

    /**
     * Clearing mConsumed makes the new ad showable. The old ad is destroyed only when it is a
     * different object, so storing the same ad twice does not destroy it.
     */
    private synchronized void replaceAd(RwdAd ad) {
        RwdAd oldAd = mAd;
        mAd = ad;
        mConsumed = false;
        if (oldAd != null && oldAd != ad) {
            destroyAd(oldAd);
        }
    }

    /**
     * A null expectedAd releases whatever is stored. A non-null one releases only if it is still
     * mAd, so a late callback from a replaced ad cannot destroy the newer one.
     */
    private synchronized void releaseAd(RwdAd expectedAd) {
        RwdAd ad = mAd;
        if (expectedAd != null && ad != expectedAd) {
            return;
        }
        mAd = null;
        if (ad != null) {
            destroyAd(ad);
        }
    }

    private void destroyAd(RwdAd ad) {
        try {
            // Destroy failures are swallowed, so release paths inside synchronized methods and
            // callbacks run to the end.
            ad.destroy();
        } catch (Throwable e) {
            log("Destroy ad failed: " + safeMessage(e));
        }
    }

    private String safeMessage(Throwable e) {
        String message = e.getMessage();
        // Falls back to the simple class name when there is no message; for example, a
        // NullPointerException without a message gives "NullPointerException".
        return message == null ? e.getClass().getSimpleName() : message;
    }

    /** Logging hook for the adapter; it does not output anything. */
    private void log(String msg) {
    }

    // --------------------------------------------------------------------------------------------
    // CustomRewardVideoAdapter lifecycle
    // --------------------------------------------------------------------------------------------

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        log("loadCustomNetworkAd start");
        initRequestParams(serverExtras, localExtras);

        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPlacementId)) {
            // A missing app id takes precedence: with both ids empty the code is 700, and only an
            // empty placement gives 704. This failure is sent before beginRequest, so the
            // generation and any stored ad stay unchanged.
            int code = TextUtils.isEmpty(mAppId) ? 700 : 704;
            notifyATLoadFail(code + "", AdError.getMessage(code));
            return;
        }

        // The generation is taken before init, so a late init callback for this load can be
        // recognised as stale.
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
                // An init failure is reported only for the request that is still current; on
                // success, loadWaterfallAd makes its own check.
                if (isRequestActive(requestId)) {
                    notifyATLoadFail("702", errorMsg);
                }
            }
        });
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, TUBiddingListener biddingListener) {
        log("startBiddingRequest start");
        initRequestParams(serverExtras, localExtras);

        // Created once per bidding request and shared with every callback of that request.
        final AtomicBoolean bidResultNotified = new AtomicBoolean(false);
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPlacementId)) {
            int code = TextUtils.isEmpty(mAppId) ? 700 : 704;
            String errorMsg = AdError.getMessage(code);
            notifyBiddingFailed(biddingListener, bidResultNotified, errorMsg);
            log(errorMsg);
            // The failure has already gone through the listener, and the method returns true here
            // as on every other path.
            return true;
        }

        // A null listener ends the request before beginRequest, so no result is sent and the
        // previous state is kept.
        if (biddingListener == null) {
            log("Bidding listener is null.");
            return true;
        }

        final int requestId = beginRequest();
        MonetrixAdapter.getInstance().initSDK(context, serverExtras, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                log("SDK init success");
                loadBiddingAd(requestId, biddingListener, bidResultNotified);
            }

            @Override
            public void onFail(String errorMsg) {
                log("SDK init onFail; errorMsg:" + errorMsg);
                if (isRequestActive(requestId)) {
                    notifyBiddingFailed(biddingListener, bidResultNotified, errorMsg);
                }
            }
        });
        return true;
    }

    @Override
    public void destory() {
        // Bumping the generation makes any pending init or load callback stale, so an ad that
        // loads later is destroyed instead of stored.
        mRequestGeneration.incrementAndGet();
        log("destory");
        releaseAd(null);
    }

    // --------------------------------------------------------------------------------------------
    // Play lifecycle
    // --------------------------------------------------------------------------------------------

    @Override
    public boolean isAdReady() {
        // mAd is read once into a local, so the checks below use one ad even if another thread
        // replaces it. Unlike takeAdForShow, this method neither marks nor clears anything.
        RwdAd ad = mAd;
        if (ad == null || mConsumed) {
            log("ad empty.");
            return false;
        }

        try {
            return !ad.hasExpired();
        } catch (Throwable e) {
            log("Check ad ready failed: " + safeMessage(e));
            return false;
        }
    }

    @Override
    public void show(final Activity activity) {
        // takeAdForShow marks the ad consumed, so a second show before a new load fails with
        // SHOW_NOT_READY.
        final RwdAd ad = takeAdForShow();
        if (ad == null) {
            notifyShowFailed("SHOW_NOT_READY", "Monetrix rewarded ad is not ready.", null);
            return;
        }

        mPlayEndNotified.set(false);

        try {
            // The listener is set before show is called, so it is in place for the events that
            // show triggers.
            ad.setAdListener(createAdListener(ad));
            ad.show();
        } catch (Throwable e) {
            // If setting the listener or calling show throws, the failure is reported first, and
            // then the taken ad is released and destroyed.
            notifyShowFailed("SHOW_EXCEPTION", safeMessage(e), ad);
        }
    }

    // --------------------------------------------------------------------------------------------
    // Network info
    // --------------------------------------------------------------------------------------------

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
    public Map<String, Object> getNetworkInfoMap() {
        // Built from the ad stored right now, so after a show closes or fails, or after destory,
        // the map is empty.
        return buildNetworkInfo(mAd);
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        return MonetrixAdapter.getInstance().setUserDataConsent(context, isConsent, isEUTraffic);
    }

}
