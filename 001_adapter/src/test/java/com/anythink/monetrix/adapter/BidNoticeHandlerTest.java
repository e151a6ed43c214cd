/*
 * Checks the bidding notice returned with a successful bid by reading what the SDK logs under the
 * Monetrix tag. A win reported twice is logged once with the second price, and a loss after it
 * logs nothing. Each loss case pairs a winner id and an adn_id extra with the expected reason and
 * lostTo value.
 */
package com.anythink.monetrix.adapter;

import static org.junit.Assert.assertEquals;

import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBaseAdAdapter;
import com.thinkup.core.api.TUBiddingNotice;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class BidNoticeHandlerTest extends HostTest {
    @Test
    public void winTellsTheAdapterBidPriceOnceAndOnlyOnce() {
        TUBiddingNotice notice = bid(new MonetrixRewardVideoAdapter());
        notice.notifyBidWin(3.0, 1.25, null);
        notice.notifyBidWin(3.0, 1.25, null);
        notice.notifyBidLoss("102", 3.0, null);
        // Only one line is logged despite two wins and a loss, and it carries 1.25, the second
        // argument, not 3.0.
        assertEquals(List.of("notifyWin bidId=" + bids.get(0).token + " price=1.25 extra="), sdkLog());
        assertEquals(TUAdConst.CURRENCY.USD, notice.getNoticePriceCurrency());
    }

    @Test
    public void lossMapsTheWinnerToLostToAndTheAdnIdToTheReason() {
        // adn_id may arrive as an Integer or a String ("4"); an unmatched id or missing extras
        // gives unknown, and a null winner logs nothing.
        Object[][] cases = {
                {"102", extras("adn_id", 3), "LOSE_TO_OWN_ADN lostTo=102"},
                {"103", extras("adn_id", "4"), "LOSE_TO_OTHER_ADN lostTo=102"},
                {"104", extras("adn_id", 1), "LOSE_TO_NORMAL_IN_SAME_ADN lostTo=100"},
                {"7", extras("adn_id", 2), "LOSE_TO_HB_IN_SAME_ADN lostTo=1"},
                {"102", extras("adn_id", 9), "unknown lostTo=102"},
                {"104", null, "unknown lostTo=100"},
                {null, extras("adn_id", 3), null},
        };
        // Each case bids with a fresh adapter, so every notice reports against its own token.
        for (Object[] loss : cases) {
            bid(new MonetrixInterstitialAdapter()).notifyBidLoss((String) loss[0], 2.0, (Map<String, Object>) loss[1]);
            String expected = loss[2] == null ? null : "notifyLoss bidId=" + bids.get(bids.size() - 1).token
                    + " price=2.0 reason=" + loss[2];
            List<String> log = sdkLog();
            // Fewer log lines than bids means this case logged nothing. Example: after the seventh
            // case there are 7 bids and 6 lines, which matches the expected null.
            assertEquals(expected, log.size() < bids.size() ? null : log.get(log.size() - 1));
        }
    }

    /**
     * Hosts the adapter, bids on slot s1, idles and returns the notice of the newest result.
     */
    private TUBiddingNotice bid(TUBaseAdAdapter adapter) {
        hosted(adapter).startBiddingRequest(activity, slot("s1"), null, this);
        idle();
        return bids.get(bids.size() - 1).biddingNotice;
    }
}
