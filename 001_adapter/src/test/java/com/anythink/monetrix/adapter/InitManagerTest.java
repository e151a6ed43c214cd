/*
 * Checks the init manager singleton. Callers that arrive while the SDK starts are queued and
 * answered together once the looper runs, and a call after success is answered at once. Privacy
 * switches passed in the extras land in shared preferences, and a failed start answers every
 * waiting caller and lets the next call try again.
 */
package com.anythink.monetrix.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.monetrix.adsdk.Monetrix;

import org.junit.Test;

import java.util.List;

public class InitManagerTest extends HostTest {
    @Test
    public void initQueuesCallersAndAppliesPrivacyFlags() {
        MonetrixInitManager manager = MonetrixInitManager.getInstance();
        manager.initSDK(activity, extras("appid", "app1", "app_ccpa_switch", true, "app_coppa_switch", "1"), this);
        manager.initSDK(activity, extras("appid", "app1"), this);
        // Nothing is answered before idle, so both callers are still waiting.
        assertEquals(List.of(), events);
        idle();
        assertEquals(List.of("initOk", "initOk"), events);
        // Empty extras still succeed at once because the SDK is already up; the count reaches 3
        // without idle.
        manager.initSDK(activity, extras(), this);
        assertEquals(3, events.size());
        // The ccpa switch true gives ccpa false, and coppa given as the String "1" gives true;
        // each default passed to getBoolean is the opposite of the expected value, so a missing
        // key fails.
        assertFalse(privacy().getBoolean("ccpa", true));
        assertTrue(privacy().getBoolean("coppa", false));
        assertEquals("Monetrix", manager.getNetworkName());
        assertEquals(Monetrix.getSDKVersionName(), manager.getNetworkVersion());
        assertEquals("1.2.0.1", manager.getAdapterVersion());
    }

    @Test
    public void failedInitAnswersEveryQueuedCallerAndLetsTheNextCallRetry() {
        MonetrixInitManager manager = MonetrixInitManager.getInstance();
        // An empty app id makes the start fail.
        manager.initSDK(activity, extras("appid", ""), this);
        // This interstitial is never hosted, so its failure reaches no listener; only the direct
        // caller and the hosted banner add events.
        new MonetrixInterstitialAdapter().loadCustomNetworkAd(activity, slot("s1"), null);
        MonetrixBannerAdapter banner = hosted(new MonetrixBannerAdapter());
        banner.loadCustomNetworkAd(activity, slot("s1"), null);
        idle();
        assertEquals(List.of("initFail: | GDT initSDK failed.app id is empty",
                "loadError:: | GDT initSDK failed.app id is empty"), events);
        // After the failure a new load starts init again, and with app1 it succeeds, so the third
        // event is loaded.
        banner.loadCustomNetworkAd(activity, slot("s1"), null);
        idle();
        assertEquals("loaded", events.get(2));
    }

    @Test
    public void consentSetsTheGdprFlagForEuTrafficOnly() {
        MonetrixInitManager manager = MonetrixInitManager.getInstance();
        // With the second flag false the call still returns true, but no gdpr key is written.
        assertTrue(new MonetrixRewardVideoAdapter().setUserDataConsent(activity, true, false));
        assertFalse(privacy().contains("gdpr"));
        assertTrue(manager.setUserDataConsent(activity, true, true));
        assertTrue(privacy().getBoolean("gdpr", false));
        // A call through a banner adapter changes the same stored flag.
        new MonetrixBannerAdapter().setUserDataConsent(activity, false, true);
        assertFalse(privacy().getBoolean("gdpr", true));
    }
}
