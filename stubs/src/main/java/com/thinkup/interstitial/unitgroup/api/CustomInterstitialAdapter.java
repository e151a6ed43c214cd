// Stand-in for the ThinkUp mediation host's API (no registry serves it): only what the Monetrix adapters use.
package com.thinkup.interstitial.unitgroup.api;

import android.app.Activity;

import com.thinkup.core.api.TUBaseAdAdapter;

/** The host hands its event listener in through mImpressListener and reads mDismissType. */
public abstract class CustomInterstitialAdapter extends TUBaseAdAdapter {
    public CustomInterstitialEventListener mImpressListener;
    public int mDismissType;

    public abstract void show(Activity activity);
}
