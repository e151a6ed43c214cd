/*
 * Takes one loaded Monetrix ad and passes the mediation layer's bid result to that ad's AdBid. A
 * win passes the third price. A loss turns the loss bidder code and the adn_id extra into the
 * values that notifyLoss takes. The rewarded adapter creates one handler for each successful bid
 * and passes it inside TUBiddingResult.success, so this ad is the same object the adapter keeps
 * for show. Both notices share adRef: whichever notice runs first takes the ad, and any later
 * notice returns at once.
 */
package com.anythink.monetrix.adapter;

import com.monetrix.adsdk.api.Ad;
import com.monetrix.adsdk.api.AdBid;
import com.thinkup.core.api.TUAdConst;
import com.thinkup.core.api.TUBiddingNotice;
import com.thinkup.core.api.TUInitMediation;
import com.thinkup.core.api.TUSDK;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reports bid win/loss results for a Monetrix ad back to the Monetrix SDK.
 *
 * <p>The captured ad is cleared on the first win or loss notice, so each result is reported
 * at most once.
 */
public final class BidNoticeHandler implements TUBiddingNotice {

    /**
     * getAndSet(null) takes the ad atomically, so a win and a loss arriving on two threads still
     * produce only one report.
     */
    public final AtomicReference<Ad> adRef;

    public BidNoticeHandler(Ad ad) {
        this.adRef = new AtomicReference<>(ad);
    }

    @Override
    public TUAdConst.CURRENCY getNoticePriceCurrency() {
        // USD matches the currency the adapter declares when it reports the bid price in
        // TUBiddingResult.success.
        return TUAdConst.CURRENCY.USD;
    }

    /**
     * Display notices are not passed to Monetrix and leave adRef untouched, so a win or loss can
     * still follow.
     */
    @Override
    public void notifyBidDisplay(boolean isBidding, double bidPrice) {
    }

    @Override
    public void notifyBidWin(double secondPrice, double thirdPrice, Map<String, Object> extFields) {
        Ad ad = adRef.getAndSet(null);
        if (ad == null) {
            return;
        }

        try {
            AdBid adBid = ad.getBid();
            // An ad without bid data is still cleared from adRef, so no later notice can report on
            // it.
            if (adBid != null) {
                adBid.notifyWin(thirdPrice, "");
                log("notifyBidWin " + adBid.getBiddingPrice() + ", thirdPrice:" + thirdPrice + ", extFields:" + extFields);
            }
            if (TUSDK.isNetworkLogDebug()) {
                if (extFields != null) {
                    log("notifyBidWin extFields:" + extFields);
                }
                log("notifyBidWin ad:" + ad);
            }
        } catch (Throwable e) {
            log("notifyBidWin error:" + e.getMessage());
        }
    }

    @Override
    public void notifyBidLoss(String lossBidder, double secondPrice, Map<String, Object> extFields) {
        Ad ad = adRef.getAndSet(null);
        if (ad == null) {
            return;
        }

        try {
            int mtkReason;
            // The loss bidder code first becomes a reason ("104" gives 0, "102" gives 1, "103"
            // gives 2, anything else gives -1), and the reason then picks lostTo: "104" ends as
            // 100, "102" and "103" as 102, any other code as 1.
            switch (lossBidder) {
                case "104":
                    mtkReason = 0;
                    break;
                case "102":
                    mtkReason = 1;
                    break;
                case "103":
                    mtkReason = 2;
                    break;
                default:
                    mtkReason = -1;
                    break;
            }

            int mtkLostTo;
            switch (mtkReason) {
                case 0:
                    mtkLostTo = 100;
                    break;
                case 1:
                case 2:
                    mtkLostTo = 102;
                    break;
                default:
                    mtkLostTo = 1;
                    break;
            }

            // When the default -1 comes back, or any value outside 1 to 4, the loser type is
            // "unknown"; for example, adn_id 3 gives LOSE_TO_OWN_ADN.
            int mtkADN = TUInitMediation.getIntFromMap(extFields, "adn_id", -1);
            String loserBidderType;
            switch (mtkADN) {
                case 1:
                    loserBidderType = "LOSE_TO_NORMAL_IN_SAME_ADN";
                    break;
                case 2:
                    loserBidderType = "LOSE_TO_HB_IN_SAME_ADN";
                    break;
                case 3:
                    loserBidderType = "LOSE_TO_OWN_ADN";
                    break;
                case 4:
                    loserBidderType = "LOSE_TO_OTHER_ADN";
                    break;
                default:
                    loserBidderType = "unknown";
                    break;
            }

            AdBid adBid = ad.getBid();
            if (adBid != null) {
                adBid.notifyLoss(secondPrice, loserBidderType, mtkLostTo);
                log("notifyBidLoss " + adBid.getBiddingPrice() + ", secondPrice:" + secondPrice + ", lostTo:" + mtkLostTo + ", extFields:" + extFields);
            }
            if (TUSDK.isNetworkLogDebug()) {
                if (extFields != null) {
                    log("notifyBidLoss extFields:" + extFields);
                }
                log("notifyBidLoss ad:" + ad);
            }
        } catch (Throwable e) {
            log("notifyBidLoss error:" + e.getMessage());
        }
    }

    /** Logging hook; it does not output anything. */
    private static void log(String message) {
    }
}
