/*
 * Runs the adapter of each format through the calls a mediation host makes, against the SDK
 * classes on the class path, and prints what happens. run() drives it: per format it builds the
 * adapter by name, sets this object as every listener, loads the ad, shows or attaches it if
 * ready, then bids and destroys. The callbacks only print, except the bidding one, which settles
 * the auction against a rival price. SDK answers are posted to the main looper, so each step is
 * followed by idle(), which also prints the SDK's new log lines.
 */
package com.anythink.monetrix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.monetrix.adsdk.api.Ad;
import com.thinkup.banner.unitgroup.api.CustomBannerAdapter;
import com.thinkup.banner.unitgroup.api.CustomBannerEventListener;
import com.thinkup.core.api.BaseAd;
import com.thinkup.core.api.TUBaseAdAdapter;
import com.thinkup.core.api.TUBiddingListener;
import com.thinkup.core.api.TUBiddingResult;
import com.thinkup.core.api.TUCustomLoadListener;
import com.thinkup.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.thinkup.interstitial.unitgroup.api.CustomInterstitialEventListener;
import com.thinkup.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.thinkup.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the host's part, the mediation SDK's, with the Monetrix adapter on the class path, under
 * Robolectric (the Android host here): consent, then for banner, interstitial and rewarded in turn
 * a waterfall load, a show with the viewer's click and close, a bid with its auction outcome, and
 * destory(). It prints each call it makes, each callback it gets and the SDK's log lines.
 *
 * <p>Input, as system properties: appid (app1), banner_slot (banner_1), interstitial_slot
 * (interstitial_1), reward_slot (reward_1), app_ccpa_switch (false), app_coppa_switch (false),
 * consent (true), eu_traffic (true), the stand-in's fill monetrix.slot.SLOT (1.5, 0.8 and 2.0 for
 * the default slots), rival_price (1.0: a bid at or above it wins, else it loses), loss_code (102)
 * and adn_id (4).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HostExample implements TUCustomLoadListener, TUBiddingListener, CustomBannerEventListener,
        CustomInterstitialEventListener, CustomRewardedVideoEventListener {
    /**
     * Package prefix that run() joins with "Monetrix" + format + "Adapter" to name each adapter
     * class.
     */
    private static final String ADAPTERS = "com.anythink.monetrix.adapter.";

    /**
     * How many Monetrix log lines idle() has printed so far; it only grows, so each line prints
     * once over the whole run.
     */
    private int logLinesShown;

    /**
     * Runs this class as a JUnit test so that RobolectricTestRunner sets up the Android
     * environment; each failure prints its stack trace.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(HostExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Robolectric's looper thread never ends by itself.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets the default fills only where no monetrix.slot property was given; see fill().
        fill("banner_1", "1.5");
        fill("interstitial_1", "0.8");
        fill("reward_1", "2.0");
        boolean consent = Boolean.parseBoolean(property("consent", "true"));
        boolean euTraffic = Boolean.parseBoolean(property("eu_traffic", "true"));
        for (String format : List.of("Banner", "Interstitial", "RewardVideo")) {
            // Banner gives key banner_slot with default banner_1; RewardVideo needs reward_slot
            // and reward_1, because its lower-cased name would give rewardvideo.
            String slotId = property(format.equals("RewardVideo") ? "reward_slot" : format.toLowerCase() + "_slot",
                    format.equals("RewardVideo") ? "reward_1" : format.toLowerCase() + "_1");
            Map<String, Object> serverExtras = new HashMap<>();
            serverExtras.put("appid", property("appid", "app1"));
            serverExtras.put("slot_id", slotId);
            serverExtras.put("app_ccpa_switch", property("app_ccpa_switch", "false"));
            serverExtras.put("app_coppa_switch", property("app_coppa_switch", "false"));

            say("== " + format + ": new " + ADAPTERS + "Monetrix" + format + "Adapter()");
            // Built by name, e.g. com.anythink.monetrix.adapter.MonetrixBannerAdapter, through its
            // no-argument constructor; an unknown class or a missing constructor throws out of
            // run().
            TUBaseAdAdapter adapter = (TUBaseAdAdapter) Class.forName(ADAPTERS + "Monetrix" + format + "Adapter")
                    .getDeclaredConstructor().newInstance();
            adapter.mLoadListener = this;
            // Each format's base class names its impression listener field differently; an adapter
            // that is neither banner nor interstitial is cast as rewarded.
            if (adapter instanceof CustomBannerAdapter) {
                ((CustomBannerAdapter) adapter).mImpressionEventListener = this;
            } else if (adapter instanceof CustomInterstitialAdapter) {
                ((CustomInterstitialAdapter) adapter).mImpressListener = this;
            } else {
                ((CustomRewardVideoAdapter) adapter).mImpressionListener = this;
            }
            say("setUserDataConsent(" + consent + ", " + euTraffic + ") -> "
                    + adapter.setUserDataConsent(activity, consent, euTraffic));
            say("loadCustomNetworkAd " + serverExtras);
            adapter.loadCustomNetworkAd(activity, serverExtras, new HashMap<>());
            // The SDK's answer is posted to the main looper, so without idling it would not have
            // arrived yet when isAdReady() is checked.
            idle();
            boolean ready = adapter.isAdReady();
            say("isAdReady() -> " + ready);
            if (ready) {
                if (adapter instanceof CustomBannerAdapter) {
                    say("getBannerView() goes into the activity");
                    // Attaching the banner view shows the banner: BannerAd reports onAdDisplayed
                    // when its view is attached to a window.
                    activity.setContentView(((CustomBannerAdapter) adapter).getBannerView());
                } else {
                    say("show(activity)");
                    // show(Activity) is looked up on the runtime class, and one the class lacks
                    // throws NoSuchMethodException.
                    adapter.getClass().getMethod("show", Activity.class).invoke(adapter, activity);
                }
                idle();
                // getDeclaredField finds mAd only if the concrete adapter class declares it
                // itself, not a superclass.
                Field field = adapter.getClass().getDeclaredField("mAd");
                field.setAccessible(true);
                Ad ad = (Ad) field.get(adapter);
                say("the viewer clicks the ad");
                // click() and close() call the ad's listener synchronously, so the adapter's
                // callbacks print at once; the idle() below delivers anything they posted.
                ad.click();
                say("the viewer closes the ad");
                ad.close();
                idle();
            }
            say("startBiddingRequest");
            // The bid reuses the same server extras on the same adapter instance that already
            // shown its waterfall ad.
            adapter.startBiddingRequest(activity, serverExtras, new HashMap<>(), this);
            idle();
            say("destory()");
            // idle() after destory() prints any destroy lines the SDK logs.
            adapter.destory();
            idle();
        }
    }

    /**
     * A failed bid only prints; a successful one wins when its price is at least rival_price, else
     * it loses. With the default fills 1.5, 0.8 and 2.0 against 1.0, banner and rewarded win, and
     * interstitial loses with code 102 and adn_id 4.
     */
    @Override
    public void onC2SBiddingResultWithCache(TUBiddingResult result, BaseAd baseAd) {
        if (!result.isSuccess) {
            say("  <- bid failed: " + result.errorMsg);
            return;
        }
        say("  <- bid " + result.price + " " + result.currency + ", token " + result.token);
        double rivalPrice = Double.parseDouble(property("rival_price", "1.0"));
        if (result.price >= rivalPrice) {
            say("notifyBidWin(" + result.price + ", " + rivalPrice + ")");
            // The second argument is the price of the rival this bid beat.
            result.biddingNotice.notifyBidWin(result.price, rivalPrice, new HashMap<>());
        } else {
            Map<String, Object> extra = new HashMap<>();
            // adn_id goes in as the property's string, not as a number.
            extra.put("adn_id", property("adn_id", "4"));
            String lossCode = property("loss_code", "102");
            say("notifyBidLoss(" + lossCode + ", " + rivalPrice + ", " + extra + ")");
            result.biddingNotice.notifyBidLoss(lossCode, rivalPrice, extra);
        }
        // Prints the log lines the notice caused, such as the SDK bid's notifyWin or notifyLoss
        // lines.
        idle();
    }

    private static String property(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    /**
     * A value already set for this slot's property is kept, so a fill given on the command line
     * wins over the default price.
     */
    private static void fill(String slotId, String price) {
        System.setProperty("monetrix.slot." + slotId, property("monetrix.slot." + slotId, price));
    }

    /** Delivers what is posted to the main looper, then prints the SDK's new log lines. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("Monetrix");
        for (; logLinesShown < lines.size(); logLinesShown++) {
            say("  [Monetrix] " + lines.get(logLinesShown).msg);
        }
    }

    private static void say(String line) {
        System.out.println(line);
    }

    /**
     * Each load and display callback only prints, prefixed with "<-" to set it apart from the
     * calls run() makes.
     */
    @Override
    public void onAdCacheLoaded(BaseAd... baseAds) {
        say("  <- onAdCacheLoaded");
    }

    @Override
    public void onAdLoadError(String errorCode, String errorMsg) {
        say("  <- onAdLoadError code=" + errorCode + " " + errorMsg);
    }

    @Override
    public void onBannerAdShow() {
        say("  <- onBannerAdShow");
    }

    @Override
    public void onBannerAdClicked() {
        say("  <- onBannerAdClicked");
    }

    @Override
    public void onBannerAdClose() {
        say("  <- onBannerAdClose");
    }

    @Override
    public void onInterstitialAdShow() {
        say("  <- onInterstitialAdShow");
    }

    @Override
    public void onInterstitialAdClicked() {
        say("  <- onInterstitialAdClicked");
    }

    @Override
    public void onInterstitialAdClose() {
        say("  <- onInterstitialAdClose");
    }

    @Override
    public void onInterstitialAdVideoError(String errorCode, String errorMsg) {
        say("  <- onInterstitialAdVideoError code=" + errorCode + " " + errorMsg);
    }

    @Override
    public void onReward() {
        say("  <- onReward");
    }

    @Override
    public void onRewardedVideoAdPlayStart() {
        say("  <- onRewardedVideoAdPlayStart");
    }

    @Override
    public void onRewardedVideoAdPlayEnd() {
        say("  <- onRewardedVideoAdPlayEnd");
    }

    @Override
    public void onRewardedVideoAdPlayClicked() {
        say("  <- onRewardedVideoAdPlayClicked");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        say("  <- onRewardedVideoAdClosed");
    }

    /**
     * Also reached when a show finds no ready ad (code SHOW_NOT_READY) or when the ad expires
     * before it displays (712), as RewardVideoAdapterTest expects.
     */
    @Override
    public void onRewardedVideoAdPlayFailed(String errorCode, String errorMsg) {
        say("  <- onRewardedVideoAdPlayFailed code=" + errorCode + " " + errorMsg);
    }
}
