/*
 * Checks the MonetrixAdapter singleton's init: callers are queued until the looper runs, and a
 * call after success answers at once. A null context or empty app id fails with its own code
 * without blocking the next call. The ccpa and coppa flags are written only when their keys are
 * present, and gdpr consent is stored only when the second flag is on.
 */
package com.anythink.monetrix.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.monetrix.adsdk.Monetrix;

import org.junit.Test;

import java.util.List;

public class MonetrixAdapterTest extends HostTest {
    @Test
    public void initQueuesCallersAndAnswersAtOnceAfterSuccess() {
        MonetrixAdapter adapter = MonetrixAdapter.getInstance();
        adapter.initSDK(activity, extras("appid", "app1"), this);
        adapter.initSDK(activity, extras("appid", "app1"), this);
        // Nothing is answered before idle, so both callers are still waiting.
        assertEquals(List.of(), events);
        idle();
        assertEquals(List.of("initOk", "initOk"), events);
        // Empty extras succeed at once because the SDK is already up; the count reaches 3 without
        // idle.
        adapter.initSDK(activity, extras(), this);
        assertEquals(3, events.size());
        assertEquals("Monetrix", adapter.getNetworkName());
        assertEquals(Monetrix.getSDKVersionName(), adapter.getNetworkVersion());
        assertEquals(Monetrix.class.getName(), adapter.getNetworkSDKClass());
        assertEquals("1.2.0.6", adapter.getAdapterVersion());
    }

    @Test
    public void failureWithoutContextOrAppIdLetsTheNextCallRetry() {
        MonetrixAdapter adapter = MonetrixAdapter.getInstance();
        // Three calls answered in call order after idle: a null context fails with 701, an empty
        // app id with 700, and the third call succeeds, so neither failure blocks a retry.
        adapter.initSDK(null, extras("appid", "app1"), this);
        adapter.initSDK(activity, extras("appid", ""), this);
        adapter.initSDK(activity, extras("appid", "app1"), this);
        idle();
        assertEquals(List.of("initFail:701 | context is null", "initFail:700 | app id is empty", "initOk"), events);
    }

    @Test
    public void privacyFlagsAreSetOnlyWhenTheirKeysArePresent() {
        // Uses fresh adapter objects rather than the singleton, and checks the preferences without
        // idle, so the flags must be written during the initSDK call itself.
        new MonetrixAdapter().initSDK(activity, extras("appid", "app1"), this);
        assertFalse(privacy().contains("ccpa") || privacy().contains("coppa"));
        // ccpa false is stored as ccpa true, the inverse of the switch, while coppa true is stored
        // as given.
        new MonetrixAdapter().initSDK(activity, extras("appid", "app1", "app_ccpa_switch", false,
                "app_coppa_switch", true), this);
        assertTrue(privacy().getBoolean("ccpa", false));
        assertTrue(privacy().getBoolean("coppa", false));
    }

    @Test
    public void consentSetsTheGdprFlagOnlyWhenTheSecondFlagIsOn() {
        // With the second flag false the call returns true but writes no gdpr key.
        assertTrue(new MonetrixBannerAdapter().setUserDataConsent(activity, true, false));
        assertFalse(privacy().contains("gdpr"));
        // With the second flag on, the first flag is stored as gdpr; the next call sets it back to
        // false through the singleton.
        assertTrue(new MonetrixRewardVideoAdapter().setUserDataConsent(activity, true, true));
        assertTrue(privacy().getBoolean("gdpr", false));
        MonetrixAdapter.getInstance().setUserDataConsent(activity, false, true);
        assertFalse(privacy().getBoolean("gdpr", true));
    }
}
