// Stand-in for the ThinkUp mediation host's API (no registry serves it): only what the Monetrix adapters use.
package com.thinkup.banner.unitgroup.api;

import android.view.View;

import com.thinkup.core.api.TUBaseAdAdapter;

/** The host hands its event listener in through mImpressionEventListener. */
public abstract class CustomBannerAdapter extends TUBaseAdAdapter {
    public CustomBannerEventListener mImpressionEventListener;

    public abstract View getBannerView();
}
