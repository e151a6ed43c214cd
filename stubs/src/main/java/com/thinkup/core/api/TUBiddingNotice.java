// Stand-in for the ThinkUp mediation host's API (no registry serves it): only what the Monetrix adapters use.
package com.thinkup.core.api;

import java.util.Map;

public interface TUBiddingNotice {
    void notifyBidWin(double winPrice, double bidPrice, Map<String, Object> extra);

    void notifyBidLoss(String lossCode, double winnerPrice, Map<String, Object> extra);

    void notifyBidDisplay(boolean isWinner, double bidPrice);

    TUAdConst.CURRENCY getNoticePriceCurrency();
}
