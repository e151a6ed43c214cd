/*
 * Tests the banner adapter: a waterfall load that keeps one view, a bid that answers exactly once
 * with a notice tied to the loaded ad, and shown-banner events after which a close, or a destory
 * after a new load, expires the ad.
 */
package com.anythink.monetrix.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.monetrix.adsdk.api.Ad;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingResult;

import org.junit.Test;

import java.util.List;

public class BannerAdapterTest extends HostTest {
    final MonetrixBannerAdapter adapter = hosted(new MonetrixBannerAdapter());

    @Test
    public void waterfallLoadCachesTheBanner() {
        adapter.loadCustomNetworkAd(activity, slot("s1"), null);
        idle();
        assertEquals(List.of("loaded"), events);
        assertTrue(adapter.isAdReady());
        assertEquals("s1", adapter.getNetworkPlacementId());
        assertSame(adapter.getBannerView(), adapter.getBannerView());
    }

    @Test
    public void bidReportsPriceBidIdAndNoticeOnce() throws Exception {
        adapter.startBiddingRequest(activity, slot("s1"), null, this);
        idle();
        // Exactly one result per request.
        assertEquals(1, bids.size());
        TUBiddingResult result = bids.get(0);
        Ad ad = adOf(adapter);
        assertTrue(result.isSuccess);
        assertEquals(1.5, result.price, 0);
        assertEquals(ad.getBid().getBidId(), result.token);
        // The notice's adRef must give back the same ad object the adapter holds in mAd.
        assertSame(ad, ((BidNoticeHandler) result.biddingNotice).adRef.get());
        assertEquals(TUAdConst.CURRENCY.USD, result.currency);
    }

    @Test
    public void shownBannerEventsReachTheHostAndCloseOrDestroyReleases() throws Exception {
        adapter.loadCustomNetworkAd(activity, slot("s1"), null);
        idle();
        // Attaching the view to the activity and idling yields the show event.
        activity.setContentView(adapter.getBannerView());
        idle();
        Ad ad = adOf(adapter);
        ad.click();
        ad.close();
        assertEquals(List.of("loaded", "show", "click", "close"), events);
        // The close alone expires the ad and clears the view, with no destory call.
        assertTrue(ad.hasExpired());
        assertNull(adapter.getBannerView());
        // A second load gives a new ad, read again from mAd before destory expires it.
        adapter.loadCustomNetworkAd(activity, slot("s1"), null);
        idle();
        ad = adOf(adapter);
        adapter.destory();
        assertTrue(ad.hasExpired());
        assertFalse(adapter.isAdReady());
    }
}
