/*
 * Drives the adapter of every format through request edge cases and compares the recorded load
 * events and bidding results with expected lists. Config errors, a null context and no fill must
 * each surface with their own code. Bids whose ad lacks a bid or a price must fail and destroy
 * that ad. Requests superseded by newer ones, or by destory(), must drop their answers and destroy
 * any ad that still arrives. A successful bid must fill the network info map.
 */
package com.anythink.monetrix.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.monetrix.adsdk.api.Ad;
import com.thinkup.core.api.TUBaseAdAdapter;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RequestRulesTest extends HostTest {
    /**
     * Each format runs the same bad requests, so the expected lists below are one format's results
     * repeated once per adapter that allFormats() yields.
     */
    @Test
    public void configInitAndLoadFailuresCarryTheirCodes() {
        for (TUBaseAdAdapter adapter : allFormats()) {
            // Clearing the shared instance makes each format's pass start without an instance left
            // by the previous pass, so every pass must give the same results.
            MonetrixAdapter.instance = null;
            adapter.loadCustomNetworkAd(activity, extras("slot_id", "s1"), null);
            adapter.loadCustomNetworkAd(activity, extras(), null);
            adapter.loadCustomNetworkAd(activity, extras("appid", "app1"), null);
            adapter.loadCustomNetworkAd(null, slot("s1"), null);
            adapter.startBiddingRequest(activity, extras("appid", "app1"), null, this);
            adapter.startBiddingRequest(null, slot("s1"), null, this);
            adapter.loadCustomNetworkAd(activity, slot("none"), null);
            // The no-fill answer arrives only when idle() runs the main looper, where the SDK
            // posts its answers, so it comes after the four config failures.
            idle();
            adapter.startBiddingRequest(activity, slot("none"), null, this);
            idle();
        }
        String noFill = "onError 711;no fill";
        // One format gives five load events and three bid failures (the slot check, the null
        // context and no fill). Three formats give 15 events and 9 failures.
        assertEquals(Collections.nCopies(3, List.of("loadError:700:app id is empty", "loadError:700:app id is empty",
                "loadError:704:slot id is empty", "loadError:702:701 | context is null",
                "loadError:711:" + noFill)).stream().flatMap(List::stream).collect(Collectors.toList()), events);
        assertEquals(Collections.nCopies(3, List.of("slot id is empty", "701 | context is null", noFill))
                .stream().flatMap(List::stream).collect(Collectors.toList()), failures());
    }

    /**
     * Each format bids on slot s0 and slot zero, and both bids must fail with the same message and
     * destroy their ad: 3 formats × 2 bids = 6 failures and 6 destroy lines.
     */
    @Test
    public void bidsWithoutABidOrAPriceAreDestroyedAndFailed() {
        for (TUBaseAdAdapter adapter : allFormats()) {
            adapter.startBiddingRequest(activity, slot("s0"), null, this);
            idle();
            adapter.startBiddingRequest(activity, slot("zero"), null, this);
            idle();
            assertFalse(adapter.isAdReady());
        }
        assertEquals(Collections.nCopies(6, "Monetrix returned invalid bidding data."), failures());
        assertEquals(6, destroyed());
    }

    @Test
    public void staleRequestsDestroyTheirLateAdsAndDropTheirAnswers() throws Exception {
        MonetrixAdapter.getInstance().initSDK(activity, slot("s1"), null);
        idle();
        for (TUBaseAdAdapter adapter : allFormats()) {
            adapter.loadCustomNetworkAd(activity, slot("s1"), null);
            adapter.startBiddingRequest(activity, slot("s1"), null, this);
            idle();
            // replaced is the ad kept by the successful bid; the requests and destory() that
            // follow must destroy it.
            Ad replaced = adOf(adapter);
            adapter.loadCustomNetworkAd(activity, slot("s1"), null);
            adapter.startBiddingRequest(activity, slot("none"), null, this);
            // destory() runs before idle(), so both pending answers reach an adapter that has
            // dropped them and add no event or failure.
            adapter.destory();
            idle();
            // Click and close on the destroyed ad must reach no host callback, which the empty
            // events list checks.
            replaced.click();
            replaced.close();
            assertTrue(replaced.hasExpired());
            assertFalse(adapter.isAdReady());
        }
        assertEquals(List.of(), events);
        assertEquals(List.of("success", "success", "success"), failures());
        // Per format, three ads arrive (two loads on s1 and one bid on s1, while the bid on none
        // gets no fill), and all three must be destroyed: 3 × 3 = 9.
        assertEquals(3 * 3, destroyed());
    }

    @Test
    public void networkInfoNamesTheCreativeAndTheBidOfEachFormat() throws Exception {
        for (TUBaseAdAdapter adapter : allFormats()) {
            // A fresh adapter reports an empty map; after a bid on s1 it must hold the creative
            // id, the bid id and the price 1.5.
            assertEquals(Map.of(), adapter.getNetworkInfoMap());
            adapter.startBiddingRequest(activity, slot("s1"), null, this);
            idle();
            Ad ad = adOf(adapter);
            assertEquals(Map.of("monetrix_creative_id", ad.getCreativeId(), "monetrix_bid_id", ad.getBid().getBidId(),
                    "monetrix_bid_price", 1.5), adapter.getNetworkInfoMap());
        }
    }

    /**
     * Maps each bidding result, in arrival order, to "success" or its error message.
     */
    private List<String> failures() {
        return bids.stream().map(result -> result.isSuccess ? "success" : result.errorMsg).collect(Collectors.toList());
    }

    /**
     * Counts SDK log lines that start with "destroy ", the prefix Ad.destroy() logs, so it counts
     * destroyed ads across all formats.
     */
    private static long destroyed() {
        return sdkLog().stream().filter(line -> line.startsWith("destroy ")).count();
    }
}
