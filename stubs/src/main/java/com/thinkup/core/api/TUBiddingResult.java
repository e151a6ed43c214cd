// Stand-in for the ThinkUp mediation host's API (no registry serves it): only what the Monetrix adapters use.
package com.thinkup.core.api;

/** One bid result, as the host reads it. */
public final class TUBiddingResult {
    public final boolean isSuccess;
    public final double price;
    public final String token;
    public final TUBiddingNotice biddingNotice;
    public final TUAdConst.CURRENCY currency;
    public final String errorMsg;

    private TUBiddingResult(boolean isSuccess, double price, String token, TUBiddingNotice biddingNotice,
                            TUAdConst.CURRENCY currency, String errorMsg) {
        this.isSuccess = isSuccess;
        this.price = price;
        this.token = token;
        this.biddingNotice = biddingNotice;
        this.currency = currency;
        this.errorMsg = errorMsg;
    }

    public static TUBiddingResult success(double price, String token, TUBiddingNotice biddingNotice,
                                          TUAdConst.CURRENCY currency) {
        return new TUBiddingResult(true, price, token, biddingNotice, currency, null);
    }

    public static TUBiddingResult fail(String errorMsg) {
        return new TUBiddingResult(false, 0, null, null, null, errorMsg);
    }
}
