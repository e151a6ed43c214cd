/*
 * Checks the rewarded adapter on its own. A waterfall load caches a ready ad, and a bid reports
 * the ad's price and bid id and keeps the ad. A show consumes the ad and reports each viewer event
 * once. An ad that expires before or during its show fails.
 */
package com.anythink.monetrix.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.monetrix.adsdk.api.Ad;
import com.thinkup.core.api.TUBiddingResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

public class RewardVideoAdapterTest extends HostTest {
    final MonetrixRewardVideoAdapter adapter = hosted(new MonetrixRewardVideoAdapter());

    @Test
    public void waterfallLoadCachesTheAd() {
        adapter.loadCustomNetworkAd(activity, slot("s1"), null);
        idle();
        assertEquals(List.of("loaded"), events);
        assertTrue(adapter.isAdReady());
    }

    @Test
    public void bidReportsPriceAndKeepsTheAdForShow() throws Exception {
        adapter.startBiddingRequest(activity, slot("s1"), null, this);
        idle();
        TUBiddingResult result = bids.get(0);
        assertEquals(1.5, result.price, 0);
        // The bid token must equal the bid id of the ad the adapter kept.
        assertEquals(adOf(adapter).getBid().getBidId(), result.token);
        assertTrue(adapter.isAdReady());
    }

    @Test
    public void showReportsEventsOncePerAd() throws Exception {
        // A show before any load fails at once with SHOW_NOT_READY, which becomes the first event.
        adapter.show(activity);
        adapter.loadCustomNetworkAd(activity, slot("s1"), null);
        idle();
        adapter.show(activity);
        // Showing takes the ad out of the ready state, so the next show fails the same way.
        assertFalse(adapter.isAdReady());
        adapter.show(activity);
        // Open, display and reward are posted to the main looper, so they arrive only at idle(),
        // after the second not-ready failure.
        idle();
        Ad ad = adOf(adapter);
        ad.click();
        ad.close();
        String notReady = "playFailed:SHOW_NOT_READY:Monetrix rewarded ad is not ready.";
        assertEquals(List.of(notReady, "loaded", notReady, "playStart", "reward", "playClick", "playEnd",
                "closed"), events);
        assertTrue(ad.hasExpired());
        assertEquals(99, adapter.mDismissType);
    }

    @Test
    public void anAdThatExpiresWhileOrBeforeShowingFails() throws Exception {
        adapter.loadCustomNetworkAd(activity, slot("s1"), null);
        idle();
        adapter.show(activity);
        // 31 minutes pass before the posted presentation runs, past the SDK ad's 30-minute expiry,
        // so the show ends in a 712 play failure instead of playStart.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        idle();
        assertEquals(99, adapter.mDismissType);
        adapter.loadCustomNetworkAd(activity, slot("s1"), null);
        idle();
        Ad ad = adOf(adapter);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        // Once the ad expires before show, isAdReady() is false and show fails with SHOW_NOT_READY
        // rather than the SDK's 712.
        assertFalse(adapter.isAdReady());
        adapter.show(activity);
        assertTrue(ad.hasExpired());
        assertEquals(List.of("loaded", "playFailed:712:onAdError 712;ad is expired or destroyed", "loaded",
                "playFailed:SHOW_NOT_READY:Monetrix rewarded ad is not ready."), events);
    }
}
