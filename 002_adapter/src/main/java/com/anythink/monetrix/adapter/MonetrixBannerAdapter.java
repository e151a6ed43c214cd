/*
 * Connects a banner slot to the Monetrix SDK, either as a waterfall load or as a client-side bid.
 * Each request reads the app and slot ids, bumps a generation counter and initializes the SDK
 * through the shared MonetrixAdapter singleton. It then loads with callbacks that act only if
 * their generation is still current. At most one loaded ad lives in mAd; replaceAd and releaseAd
 * swap or clear it under the instance lock and destroy the displaced ad. Ad events reach the
 * impression listener only while their ad is still the stored one.
 */
package com.anythink.monetrix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.monetrix.adsdk.Monetrix;
import com.monetrix.adsdk.api.AdBid;
import com.monetrix.adsdk.api.AdError;
import com.monetrix.adsdk.api.AdListener;
import com.monetrix.adsdk.api.AdLoadCallback;
import com.monetrix.adsdk.api.banner.BannerAd;
import com.monetrix.adsdk.api.banner.BannerAdLoad;
import com.monetrix.adsdk.api.banner.BannerAdLoader;
import com.thinkup.banner.unitgroup.api.CustomBannerAdapter;
import com.thinkup.core.api.MediationInitCallback;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;
import com.thinkup.core.api.TUInitMediation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MonetrixBannerAdapter extends CustomBannerAdapter {

    /**
     * Incremented by every new request and by destory; each request captures its value, and
     * callbacks compare it with isRequestActive. If request 1 is still loading when request 2
     * starts, the counter reads 2 when load 1 returns, so ad 1 is destroyed instead of stored.
     */
    private final AtomicInteger mRequestGeneration = new AtomicInteger();

    /**
     * Written only inside the synchronized replaceAd and releaseAd. It is read without the lock
     * from SDK callbacks and host calls, so volatile makes the latest assignment visible to those
     * readers.
     */
    private volatile BannerAd mAd;
    public String mAppId;
    public String mPlacementId;

    @Override
    public View getBannerView() {
        // Copied to a local so the readiness check and adView call use the same ad even if another
        // thread replaces mAd in between.
        BannerAd ad = mAd;
        if (!isAdReady(ad))
            return null;

        // Any SDK failure while building the view becomes a null view instead of propagating to
        // the host.
        try {
            return ad.adView();
        } catch (Throwable t) {
            log("Get banner view failed: " + safeMessage(t));
            return null;
        }
    }

    @Override
    public boolean isAdReady() {
        return isAdReady(mAd);
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        log("loadCustomNetworkAd start");
        // Ids are overwritten on every call, so the empty checks below see only this request's
        // server config.
        initRequestParams(serverExtra, localExtra);
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPlacementId)) {
            // The app id is checked first, so with both ids missing the code is 700; 704 means
            // only the slot id is missing. The code is also turned into a message via
            // AdError.getMessage.
            int errorCode = TextUtils.isEmpty(mAppId) ? 700 : 704;
            notifyATLoadFail(errorCode + "", AdError.getMessage(errorCode));
            return;
        }

        // Starting a request also releases and destroys any previously loaded ad before SDK init
        // begins.
        int requestId = beginRequest();
        MonetrixAdapter.getInstance().initSDK(context, serverExtra, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                log("SDK init success");
                loadWaterfallAd(requestId);
            }

            @Override
            public void onFail(String errorMsg) {
                log("SDK init failed; errorMsg:" + errorMsg);
                // Init failure is reported only if no newer request or destory happened while init
                // was running.
                if (isRequestActive(requestId)) {
                    notifyATLoadFail("702", errorMsg);
                }
            }
        });
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, final Map<String, Object> localExtra, TUBiddingListener biddingListener) {
        log("startBiddingRequest start");
        initRequestParams(serverExtra, localExtra);
        // Shared by every outcome path of this one bidding request; whichever path wins
        // compareAndSet first is the only result the listener receives.
        final AtomicBoolean resultSent = new AtomicBoolean(false);
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mPlacementId)) {
            int errorCode = TextUtils.isEmpty(mAppId) ? 700 : 704;
            String errorMessage = AdError.getMessage(errorCode);
            notifyBiddingFailed(biddingListener, resultSent, errorMessage);
            log(errorMessage);
            // Returns true even for missing ids; the failure itself goes through the listener.
            return true;
        }
        // With a null listener no load is started, because no result could be delivered.
        if (biddingListener == null) {
            log("Bidding listener is null.");
            return true;
        }

        final int requestId = beginRequest();
        MonetrixAdapter.getInstance().initSDK(context, serverExtra, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                log("SDK init success");
                loadBiddingAd(requestId, biddingListener, resultSent);
            }

            @Override
            public void onFail(String errorMsg) {
                log("SDK init failed; errorMsg:" + errorMsg);
                if (isRequestActive(requestId)) {
                    notifyBiddingFailed(biddingListener, resultSent, errorMsg);
                }
            }
        });

        return true;
    }

    @Override
    public void destory() {
        // Bumped before releasing so any init or load callback still in flight sees a stale id and
        // destroys its late ad rather than storing it.
        mRequestGeneration.incrementAndGet();
        log("destory");
        releaseAd(null);
    }

    @Override
    public String getNetworkPlacementId() {
        // Null until the first load or bid request has read the server config.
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
        // Describes whatever ad is stored at call time; an empty map when none is loaded.
        return buildNetworkInfo(mAd);
    }

    private int beginRequest() {
        int requestId = mRequestGeneration.incrementAndGet();
        log("Begin request, requestId=" + requestId);
        // Clears the old ad only after the counter moves, so a load callback for the old id can no
        // longer store a replacement.
        releaseAd(null);
        return requestId;
    }

    private boolean isRequestActive(int requestId) {
        return requestId == mRequestGeneration.get();
    }

    private boolean isCurrentAd(BannerAd ad) {
        return mAd == ad;
    }

    /**
     * A null ad, an expired ad, or an SDK exception during the expiry check all count as not
     * ready.
     */
    private boolean isAdReady(BannerAd ad) {
        if (ad == null) {
            log("ad empty.");
            return false;
        }
        try {
            return !ad.hasExpired();
        } catch (Throwable t) {
            log("Check ad ready failed: " + safeMessage(t));
            return false;
        }
    }

    private void initRequestParams(Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // Values come from the keys "appid" and "slot_id" of the server config; localExtra is not
        // read.
        mAppId = TUInitMediation.getStringFromMap(serverExtra, "appid");
        mPlacementId = TUInitMediation.getStringFromMap(serverExtra, "slot_id");
    }

    private void loadWaterfallAd(final int requestId) {
        // Checked again here because SDK init may finish after a newer request or destory has
        // moved the counter.
        if (!isRequestActive(requestId)) {
            log("Ignore stale waterfall request before load, requestId=" + requestId);
            return;
        }

        log("Start waterfall SDK load, requestId=" + requestId);
        try {
            BannerAdLoader loader = new BannerAdLoader.Builder()
                    .withAdLoadCallback(new AdLoadCallback<BannerAd>() {
                        @Override
                        public void onAdLoaded(BannerAd bannerAd) {
                            // A stale ad is never stored, so it is destroyed here to free its
                            // resources.
                            if (!isRequestActive(requestId)) {
                                log("Destroy stale waterfall ad, requestId=" + requestId);
                                destroyAd(bannerAd);
                                return;
                            }
                            try {
                                // The listener drops events until replaceAd makes this ad current,
                                // so the order of these two lines does not let early events
                                // through.
                                bannerAd.setAdListener(createAdListener(bannerAd));
                                replaceAd(bannerAd);
                                if (mLoadListener != null) {
                                    mLoadListener.onAdCacheLoaded();
                                }
                            } catch (Throwable t) {
                                // If replaceAd already stored this ad, discardAd clears mAd as
                                // well; otherwise the ad is just destroyed.
                                discardAd(bannerAd);
                                notifyATLoadFail("LOAD_EXCEPTION", safeMessage(t));
                            }
                        }

                        @Override
                        public void onError(AdError error) {
                            if (!isRequestActive(requestId)) {
                                log("Ignore stale waterfall error callback, requestId=" + requestId);
                                return;
                            }
                            // The framework gets the numeric code as a string, and the message
                            // combines code and SDK text.
                            String errorMsg = "onError " + error.getCode() + ";" + error.getMessage();
                            log(errorMsg);
                            notifyATLoadFail(String.valueOf(error.getCode()), errorMsg);
                        }
                    }).build();

            BannerAdLoad bannerAdLoad = new BannerAdLoad.Builder()
                    .withPlacementId(mPlacementId)
                    .addExtra("mediation", MonetrixAdapter.getInstance().createMediationExtra())
                    .build();

            loader.loadAd(bannerAdLoad);
        } catch (Throwable t) {
            if (isRequestActive(requestId)) {
                notifyATLoadFail("LOAD_EXCEPTION", safeMessage(t));
            }
        }
    }

    private void loadBiddingAd(final int requestId, final TUBiddingListener biddingListener,
            final AtomicBoolean resultSent) {
        if (!isRequestActive(requestId)) {
            log("Ignore stale bidding request before load, requestId=" + requestId);
            return;
        }

        log("Start bidding SDK load, requestId=" + requestId);
        try {
            BannerAdLoader loader = new BannerAdLoader.Builder()
                    .withAdLoadCallback(new AdLoadCallback<BannerAd>() {
                        @Override
                        public void onAdLoaded(BannerAd bannerAd) {
                            if (!isRequestActive(requestId)) {
                                log("Destroy stale bidding ad, requestId=" + requestId);
                                destroyAd(bannerAd);
                                return;
                            }
                            // The bid is checked before the ad is stored; a null bid or a price of
                            // zero or less destroys the ad and fails the bid.
                            final AdBid bid = bannerAd.getBid();
                            if (!isValidBid(bid)) {
                                destroyAd(bannerAd);
                                notifyBiddingFailed(biddingListener, resultSent,
                                        "Monetrix returned invalid bidding data.");
                                return;
                            }
                            try {
                                bannerAd.setAdListener(createAdListener(bannerAd));
                                replaceAd(bannerAd);
                                // Built around the stored ad and handed to the framework together
                                // with the success result.
                                final BidNoticeHandler noticeHandler = new BidNoticeHandler(bannerAd);
                                // Only the first outcome of this request reaches the listener;
                                // once a result is sent, later ones are dropped.
                                if (resultSent.compareAndSet(false, true)) {
                                    String bidId = bid.getBidId();
                                    // An empty bid id is replaced by a random UUID so the success
                                    // result always carries an id.
                                    if (TextUtils.isEmpty(bidId)) {
                                        bidId = UUID.randomUUID().toString();
                                    }
                                    // The SDK bidding price is reported in USD; the second
                                    // argument is passed as null.
                                    biddingListener.onC2SBiddingResultWithCache(
                                            TUBiddingResult.success(bid.getBiddingPrice(), bidId,
                                                    noticeHandler, TUAdConst.CURRENCY.USD), null);
                                }
                            } catch (Throwable t) {
                                discardAd(bannerAd);
                                notifyBiddingFailed(biddingListener, resultSent, safeMessage(t));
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
                            notifyBiddingFailed(biddingListener, resultSent, errorMsg);
                        }
                    }).build();

            BannerAdLoad bannerAdLoad = new BannerAdLoad.Builder()
                    .withPlacementId(mPlacementId)
                    .addExtra("mediation", MonetrixAdapter.getInstance().createMediationExtra())
                    .build();

            loader.loadAd(bannerAdLoad);
        } catch (Throwable t) {
            // Exceptions before loadAd returns fail the bid only if the request is still current,
            // and still at most once via resultSent.
            if (isRequestActive(requestId)) {
                notifyBiddingFailed(biddingListener, resultSent, safeMessage(t));
            }
        }
    }

    /**
     * Each listener is bound to one ad; every callback returns early unless that ad is still mAd,
     * so a replaced or released ad cannot fire impression events.
     */
    private AdListener createAdListener(final BannerAd ad) {
        return new AdListener() {
            @Override
            public void onAdError(AdError error) {
                if (!isCurrentAd(ad)) {
                    return;
                }
                String errorMsg = "onAdError " + error.getCode() + ";" + error.getMessage();
                log(errorMsg);
                // Passing the ad makes the release conditional, so an error from an old ad cannot
                // clear a newer one.
                releaseAd(ad);
            }

            @Override
            public void onAdDisplayed() {
                if (!isCurrentAd(ad)) {
                    return;
                }
                log("onAdDisplayed");
                if (mImpressionEventListener != null) {
                    mImpressionEventListener.onBannerAdShow();
                }
            }

            @Override
            public void onAdClicked() {
                if (!isCurrentAd(ad)) {
                    return;
                }
                log("onAdClicked");
                if (mImpressionEventListener != null) {
                    mImpressionEventListener.onBannerAdClicked();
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
                if (mImpressionEventListener != null) {
                    mImpressionEventListener.onBannerAdClose();
                }
                // The close event is forwarded before the ad is released and destroyed.
                releaseAd(ad);
            }
        };
    }

    private boolean isValidBid(AdBid bid) {
        if (bid == null) {
            return false;
        }
        double price = bid.getBiddingPrice();
        // Only a strictly positive price passes; for example, 0.0 is rejected as invalid.
        return price > 0;
    }

    private void notifyBiddingFailed(TUBiddingListener biddingListener, AtomicBoolean resultSent, String message) {
        // A null listener or an already sent result makes this a no-op.
        if (biddingListener != null && resultSent.compareAndSet(false, true)) {
            biddingListener.onC2SBiddingResultWithCache(TUBiddingResult.fail(message), null);
        }
    }

    private Map<String, Object> buildNetworkInfo(BannerAd ad) {
        Map<String, Object> map = new HashMap<>();
        // With no ad the map is returned empty rather than null.
        if (ad == null)

            return map;
        // If the SDK throws partway, the map keeps what was added so far, for example the creative
        // id without the bid keys.
        try {
            map.put("monetrix_creative_id", ad.getCreativeId());
            AdBid bid = ad.getBid();
            if (bid != null) {
                map.put("monetrix_bid_id", bid.getBidId());
                map.put("monetrix_bid_price", bid.getBiddingPrice());
            }
        } catch (Throwable t) {
            log("Get network info failed: " + safeMessage(t));
        }
        return map;
    }

    /**
     * Synchronized with releaseAd so a swap and a clear cannot interleave; storing the same ad
     * again does not destroy it.
     */
    private synchronized void replaceAd(BannerAd newAd) {
        BannerAd oldAd = mAd;
        mAd = newAd;
        if (oldAd != null && oldAd != newAd) {
            destroyAd(oldAd);
        }
    }

    /**
     * A null expectedAd clears unconditionally, as beginRequest and destory need; a non-null one
     * clears only if that ad is still current.
     */
    private synchronized void releaseAd(BannerAd expectedAd) {
        BannerAd currentAd = mAd;
        if (expectedAd != null && currentAd != expectedAd) {
            return;
        }
        mAd = null;
        if (currentAd != null) {
            destroyAd(currentAd);
        }
    }

    /**
     * Destroy failures are logged and swallowed so cleanup never throws into a callback.
     */
    private void destroyAd(BannerAd ad) {
        try {
            ad.destroy();
        } catch (Throwable t) {
            log("Destroy ad failed: " + safeMessage(t));
        }
    }

    /**
     * The unlocked read may be out of date, but releaseAd re-checks under the lock with the same
     * ad as its expected value.
     */
    private void discardAd(BannerAd ad) {
        if (mAd == ad) {
            releaseAd(ad);
        } else {
            destroyAd(ad);
        }
    }

    /**
     * Falls back to the exception's class name, so a message-less NullPointerException yields
     * "NullPointerException".
     */
    private String safeMessage(Throwable throwable) {
        String message = throwable.getMessage();
        return message != null ? message : throwable.getClass().getSimpleName();
    }

    // Logging is disabled in this build.
    private void log(String msg) {
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        // Delegates to the shared singleton, so consent applies SDK-wide, not per banner; the
        // result is passed through unchanged.
        return MonetrixAdapter.getInstance().setUserDataConsent(context, isConsent, isEUTraffic);
    }
}
