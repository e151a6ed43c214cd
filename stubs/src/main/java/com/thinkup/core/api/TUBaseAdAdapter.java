// Stand-in for the ThinkUp mediation host's API (no registry serves it): only what the Monetrix adapters use.
package com.thinkup.core.api;

import android.content.Context;

import java.util.Map;

/** The base of the three adapter bases. The host hands its load listener in through mLoadListener. */
public abstract class TUBaseAdAdapter {
    public TUCustomLoadListener mLoadListener;

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra,
                                             Map<String, Object> localExtra);

    public abstract boolean startBiddingRequest(Context context, Map<String, Object> serverExtra,
                                                Map<String, Object> localExtra, TUBiddingListener biddingListener);

    public abstract boolean isAdReady();

    public abstract void destory();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkSDKVersion();

    public abstract String getNetworkName();

    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        return false;
    }

    public Map<String, Object> getNetworkInfoMap() {
        return null;
    }

    public void notifyATLoadFail(String errorCode, String errorMsg) {
        if (mLoadListener != null) {
            mLoadListener.onAdLoadError(errorCode, errorMsg);
        }
    }
}
