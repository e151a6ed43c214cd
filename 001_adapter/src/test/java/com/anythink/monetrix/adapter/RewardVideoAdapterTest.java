/*
 * Runs the rewarded video adapter through a waterfall load, a bid and two shows, checking
 * readiness, the network name and the order of play, reward, click and close events.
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
        assertEquals("Monetrix", adapter.getNetworkName());
    }

    @Test
    public void bidReportsPriceAndKeepsTheAdForShow() throws Exception {
        adapter.startBiddingRequest(activity, slot("s1"), null, this);
        idle();
        TUBiddingResult result = bids.get(0);
        assertEquals(1.5, result.price, 0);
        // The token equals the id of the SDK bid held in mAd.
        assertEquals(adOf(adapter).getBid().getBidId(), result.token);
        // The ad won in bidding stays loaded for show.
        assertTrue(adapter.isAdReady());
    }

    @Test
    public void showReportsPlayRewardClickCloseAndAPlayFailure() throws Exception {
        adapter.loadCustomNetworkAd(activity, slot("s1"), null);
        idle();
        adapter.show(activity);
        idle();
        Ad ad = adOf(adapter);
        ad.click();
        ad.close();
        // After 31 minutes on the Robolectric clock the ad reports expired, so the second show
        // fails.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        adapter.show(activity);
        idle();
        String error = "onAdError 712;ad is expired or destroyed";
        // The show yields playStart then reward before the click and close, with no playEnd; the
        // expired show yields playFailed with the full text as both code and message, then a load
        // error with code 712.
        assertEquals(List.of("loaded", "playStart", "reward", "playClick", "closed",
                "playFailed:" + error + ":" + error, "loadError:712:" + error), events);
        adapter.destory();
        assertFalse(adapter.isAdReady());
    }
}
