/*
 * Checks rules shared by all three formats: a missing app id or slot id, or a non-activity
 * context, fails both loads and bids before init, and an unfilled slot reports its numeric code to
 * the load listener and in the bid result.
 */
package com.anythink.monetrix.adapter;

import static org.junit.Assert.assertEquals;

import com.thinkup.core.api.TUBaseAdAdapter;
import com.thinkup.core.api.TUBiddingResult;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class LoadRulesTest extends HostTest {
    @Test
    public void idsAndTheActivityAreCheckedBeforeInit() {
        // Five calls per adapter, three loads and two bids, each with exactly one defect.
        for (TUBaseAdAdapter adapter : allFormats()) {
            adapter.loadCustomNetworkAd(activity, extras("slot_id", "s1"), null);
            adapter.loadCustomNetworkAd(activity, extras("appid", "app1"), null);
            adapter.loadCustomNetworkAd(activity.getApplication(), slot("s1"), null);
            adapter.startBiddingRequest(activity, extras("slot_id", "s1"), null, this);
            adapter.startBiddingRequest(activity.getApplication(), slot("s1"), null, this);
        }
        idle();
        // Only the three loads per adapter reach events; the failed bids land in bids instead.
        assertEquals(3 * 3, events.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(List.of("loadError::GTD appid or unitId is empty.", "loadError::GTD appid or unitId is empty.",
                    "loadError::Context must be activity."), events.subList(3 * i, 3 * i + 3));
        }
        // The first two failures are the banner's: the missing app id, then the application
        // context.
        assertEquals(List.of("startBiddingRequest GTD appid or unitId is empty.",
                "startBiddingRequest Context must be activity."), failures().subList(0, 2));
        // Two failed bids per adapter, six in all.
        assertEquals(6, failures().size());
    }

    @Test
    public void loadErrorsReachTheHostWithTheirNumericCode() {
        for (TUBaseAdAdapter adapter : allFormats()) {
            // Slot none has no system property, so it gets no fill.
            adapter.loadCustomNetworkAd(activity, slot("none"), null);
            adapter.startBiddingRequest(activity, slot("none"), null, this);
        }
        idle();
        String error = "onError 711;no fill";
        // Code 711 is passed on its own while the message keeps the whole error text.
        assertEquals(List.of("loadError:711:" + error, "loadError:711:" + error, "loadError:711:" + error), events);
        assertEquals(List.of(error, error, error), failures());
    }

    private List<String> failures() {
        // Turns each bid result into the word success or its error message.
        return bids.stream().map(result -> result.isSuccess ? "success" : result.errorMsg).collect(Collectors.toList());
    }
}
