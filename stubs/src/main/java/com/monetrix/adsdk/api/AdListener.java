// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api;

public interface AdListener {
    void onAdOpened();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();

    void onAdError(AdError adError);
}
