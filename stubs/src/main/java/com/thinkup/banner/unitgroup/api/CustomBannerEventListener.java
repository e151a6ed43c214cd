// Stand-in for the ThinkUp mediation host's API (no registry serves it): only what the Monetrix adapters use.
package com.thinkup.banner.unitgroup.api;

public interface CustomBannerEventListener {
    void onBannerAdShow();

    void onBannerAdClicked();

    void onBannerAdClose();
}
