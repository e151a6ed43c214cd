/*
 * Base for the adapter tests: runs them under Robolectric, builds a real activity, clears the init
 * manager's static instance and sets slot fill through system properties before each test.
 * Subclasses wire adapters to it with hosted(), start loads or bids, drain the main looper with
 * idle() and then compare the events and bids lists. Each listener callback only appends a tagged
 * string or the bidding result, so the tests assert both what arrived and the order it arrived in.
 */
package com.anythink.monetrix.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.monetrix.adsdk.api.Ad;
import com.thinkup.banner.unitgroup.api.CustomBannerAdapter;
import com.thinkup.banner.unitgroup.api.CustomBannerEventListener;
import com.thinkup.core.api.BaseAd;
import com.thinkup.core.api.MediationInitCallback;
import com.thinkup.core.api.TUBaseAdAdapter;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;
import com.thinkup.core.api.TUCustomLoadListener;
import com.thinkup.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.thinkup.interstitial.unitgroup.api.CustomInterstitialEventListener;
import com.thinkup.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.thinkup.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The tests play the host: each test hands itself in as every listener and records what it is
 * told. Slot s1 fills with a bid of 1.5 USD, s0 with an ad without a bid, any other slot not at all.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest implements MediationInitCallback, TUCustomLoadListener, TUBiddingListener,
        CustomBannerEventListener, CustomInterstitialEventListener, CustomRewardedVideoEventListener {
    /**
     * Callbacks append here in arrival order; init failures and load errors carry their code and
     * message joined by colons.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Every bidding result, success or failure, in arrival order; tests read the newest at size
     * minus one.
     */
    final List<TUBiddingResult> bids = new ArrayList<>();
    /**
     * Set afresh in startHost before each test.
     */
    Activity activity;

    @Before
    public void startHost() throws Exception {
        // Nulls the static instance field by reflection, so state held in it from an earlier test
        // is dropped before this one starts.
        Field instance = MonetrixInitManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // setup() takes the activity through create, start and resume, so it can hold a banner
        // view and pass as an Activity context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // s1 with 1.5 and s0 with an empty value give the fill rules in the class comment; a slot
        // with no property gets no fill.
        System.setProperty("monetrix.slot.s1", "1.5");
        System.setProperty("monetrix.slot.s0", "");
    }

    @After
    public void stopHost() {
        // Cleared after each test so the properties do not carry over into other test classes run
        // in the same JVM.
        System.clearProperty("monetrix.slot.s1");
        System.clearProperty("monetrix.slot.s0");
    }

    /**
     * Reads the arguments as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException
     * and a non-String key throws ClassCastException. Example: extras("adn_id", 3) gives
     * {adn_id=3}.
     */
    static Map<String, Object> extras(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Extras for app app1 and the given slot id, enough for a valid load or bid.
     */
    static Map<String, Object> slot(String slotId) {
        return extras("appid", "app1", "slot_id", slotId);
    }

    /**
     * Runs every task queued on the main looper; without it the callbacks posted there never reach
     * the lists.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getDeclaredField looks only at the adapter's own class, so it throws NoSuchFieldException if
     * mAd is declared on a superclass.
     */
    static Ad adOf(TUBaseAdAdapter adapter) throws Exception {
        Field ad = adapter.getClass().getDeclaredField("mAd");
        ad.setAccessible(true);
        return (Ad) ad.get(adapter);
    }

    <T extends TUBaseAdAdapter> T hosted(T adapter) {
        // Sets the load listener and then the single impression listener field each format
        // declares.
        adapter.mLoadListener = this;
        // Anything that is neither a banner nor an interstitial is cast to the rewarded video
        // type, so another adapter type fails with ClassCastException.
        if (adapter instanceof CustomBannerAdapter) {
            ((CustomBannerAdapter) adapter).mImpressionEventListener = this;
        } else if (adapter instanceof CustomInterstitialAdapter) {
            ((CustomInterstitialAdapter) adapter).mImpressListener = this;
        } else {
            ((CustomRewardVideoAdapter) adapter).mImpressionListener = this;
        }
        return adapter;
    }

    List<TUBaseAdAdapter> allFormats() {
        // One hosted adapter per format, always banner, interstitial, rewarded video in that
        // order.
        return List.of(hosted(new MonetrixBannerAdapter()), hosted(new MonetrixInterstitialAdapter()),
                hosted(new MonetrixRewardVideoAdapter()));
    }

    SharedPreferences privacy() {
        // The preferences file named monetrix in private mode (0), where the privacy flags are
        // checked.
        return activity.getSharedPreferences("monetrix", 0);
    }

    static List<String> sdkLog() {
        // Messages logged under the Monetrix tag during the current test, oldest first.
        return ShadowLog.getLogsForTag("Monetrix").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Override
    public void onSuccess() {
        events.add("initOk");
    }

    @Override
    public void onFail(String errorMsg) {
        events.add("initFail:" + errorMsg);
    }

    @Override
    public void onAdCacheLoaded(BaseAd... baseAds) {
        events.add("loaded");
    }

    @Override
    public void onAdLoadError(String errorCode, String errorMsg) {
        events.add("loadError:" + errorCode + ":" + errorMsg);
    }

    @Override
    public void onC2SBiddingResultWithCache(TUBiddingResult result, BaseAd baseAd) {
        bids.add(result);
    }

    @Override
    public void onBannerAdShow() {
        events.add("show");
    }

    @Override
    public void onBannerAdClicked() {
        events.add("click");
    }

    @Override
    public void onBannerAdClose() {
        events.add("close");
    }

    @Override
    public void onInterstitialAdShow() {
        events.add("show");
    }

    @Override
    public void onInterstitialAdClicked() {
        events.add("click");
    }

    @Override
    public void onInterstitialAdClose() {
        events.add("close");
    }

    @Override
    public void onInterstitialAdVideoError(String errorCode, String errorMsg) {
        events.add("videoError:" + errorCode + ":" + errorMsg);
    }

    @Override
    public void onReward() {
        events.add("reward");
    }

    @Override
    public void onRewardedVideoAdPlayStart() {
        events.add("playStart");
    }

    @Override
    public void onRewardedVideoAdPlayEnd() {
        events.add("playEnd");
    }

    @Override
    public void onRewardedVideoAdPlayClicked() {
        events.add("playClick");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        events.add("closed");
    }

    @Override
    public void onRewardedVideoAdPlayFailed(String errorCode, String errorMsg) {
        events.add("playFailed:" + errorCode + ":" + errorMsg);
    }
}
