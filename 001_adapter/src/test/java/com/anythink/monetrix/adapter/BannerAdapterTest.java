/*
 * Drives one hosted banner adapter through a waterfall load, bid requests and shown-banner events,
 * then checks the host's events and bids lists and the adapter's state. Each call that starts SDK
 * work is followed by idle(), because results only arrive once the main looper runs.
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
import java.util.UUID;

public class BannerAdapterTest extends HostTest {
    /**
     * A field initializer, so every test method gets a fresh adapter whose load and impression
     * listeners are this test.
     */
    final MonetrixBannerAdapter adapter = hosted(new MonetrixBannerAdapter());

    @Test
    public void waterfallLoadCachesTheBanner() {
        adapter.loadCustomNetworkAd(activity, slot("s1"), null);
        idle();
        assertEquals(List.of("loaded"), events);
        assertTrue(adapter.isAdReady());
        assertEquals("s1", adapter.getNetworkPlacementId());
        // Two calls must return the very same view object.
        assertSame(adapter.getBannerView(), adapter.getBannerView());
    }

    @Test
    public void bidReportsPriceBidIdAndNoticeWithOrWithoutABid() throws Exception {
        adapter.startBiddingRequest(activity, slot("s1"), null, this);
        idle();
        TUBiddingResult result = bids.get(0);
        assertTrue(result.isSuccess);
        assertEquals(1.5, result.price, 0);
        // The token must equal the id of the SDK bid, read from the ad in the adapter's private
        // mAd field.
        assertEquals(adOf(adapter).getBid().getBidId(), result.token);
        assertTrue(result.biddingNotice instanceof BidNoticeHandler);
        assertEquals(TUAdConst.CURRENCY.USD, result.currency);
        // Slot s0 fills without a bid, so this second result is expected at price 0.
        adapter.startBiddingRequest(activity, slot("s0"), null, this);
        idle();
        assertEquals(0, bids.get(1).price, 0);
        // The token must still parse as a UUID; fromString throws on anything else, which fails
        // the test.
        UUID.fromString(bids.get(1).token);
    }

    @Test
    public void shownBannerEventsReachTheHostForWaterfallAndBidAds() throws Exception {
        adapter.loadCustomNetworkAd(activity, slot("s1"), null);
        idle();
        // Each round adds show, click and close, so a waterfall round and a bid round together
        // give the seven events asserted below.
        showClickClose();
        adapter.startBiddingRequest(activity, slot("s1"), null, this);
        idle();
        showClickClose();
        assertEquals(List.of("loaded", "show", "click", "close", "show", "click", "close"), events);
        Ad ad = adOf(adapter);
        // After destory the last ad must report expired, and the adapter must have neither a ready
        // ad nor a view.
        adapter.destory();
        assertTrue(ad.hasExpired());
        assertFalse(adapter.isAdReady());
        assertNull(adapter.getBannerView());
    }

    private void showClickClose() throws Exception {
        // Attaching the view to the activity and idling is what yields the show event; click and
        // close are then fired on the SDK ad itself.
        activity.setContentView(adapter.getBannerView());
        idle();
        adOf(adapter).click();
        adOf(adapter).close();
    }
}
