/*
 * Relays the mediation layer's bidding outcome for one loaded ad to that ad's bid object. A win
 * sends the ad's own bid price, and a loss sends the winner's price with a reason string and code.
 * Each notice clears the ad reference afterwards, so a later notice fails inside its try and is
 * swallowed, and only the first one reaches the bid.
 */
package com.anythink.monetrix.adapter;

import com.monetrix.adsdk.api.Ad;
import com.monetrix.adsdk.api.AdBid;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingNotice;
import com.thinkup.core.api.TUInitMediation;

import java.util.Map;

final class BidNoticeHandler implements TUBiddingNotice {

    private Ad ad;

    BidNoticeHandler(Ad ad) {
        this.ad = ad;
    }

    @Override
    public void notifyBidWin(double winPrice, double bidPrice, Map<String, Object> extra) {
        try {
            AdBid adBid = ad.getBid();
            if (adBid != null) {
                adBid.notifyWin(bidPrice, "");
            }
        } catch (Throwable th) {
        }
        ad = null;
    }

    @Override
    public void notifyBidLoss(String winnerNetworkFirmId, double winnerPrice, Map<String, Object> extra) {
        try {
            // Translate the mediation loss code into the SDK's loss reason code.
            int reason;
            // Example: winner id "103" sends code 102, "104" sends 100, and any unlisted id sends
            // 1; a null id throws here and the catch below drops the notice.
            switch (winnerNetworkFirmId) {
                case "102":
                    reason = 102;
                    break;
                case "103":
                    reason = 102;
                    break;
                case "104":
                    reason = 100;
                    break;
                default:
                    reason = 1;
                    break;
            }
            String loseReason = "unknown";
            // A missing adn_id gives -1 and keeps "unknown"; only values 1 to 4 select a named
            // reason, for example 4 gives LOSE_TO_OTHER_ADN.
            int adnId = TUInitMediation.getIntFromMap(extra, "adn_id", -1);
            if (adnId != -1) {
                switch (adnId) {
                    case 3:
                        loseReason = "LOSE_TO_OWN_ADN";
                        break;
                    case 4:
                        loseReason = "LOSE_TO_OTHER_ADN";
                        break;
                    case 1:
                        loseReason = "LOSE_TO_NORMAL_IN_SAME_ADN";
                        break;
                    case 2:
                        loseReason = "LOSE_TO_HB_IN_SAME_ADN";
                        break;
                    default:
                        break;
                }
            }
            AdBid adBid = ad.getBid();
            if (adBid != null) {
                adBid.notifyLoss(winnerPrice, loseReason, reason);
            }
        } catch (Throwable th) {
        }
        ad = null;
    }

    /**
     * Display notices do not reach the bid.
     */
    @Override
    public void notifyBidDisplay(boolean isWinner, double bidPrice) {
    }

    @Override
    public TUAdConst.CURRENCY getNoticePriceCurrency() {
        return TUAdConst.CURRENCY.USD;
    }
}
