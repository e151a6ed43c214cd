// Stand-in for the ThinkUp mediation host's API (no registry serves it): only what the Monetrix adapters use.
package com.thinkup.core.api;

public final class TUSDK {
    public static String getSDKVersionName() {
        return "0.0.0-standin";
    }

    /** On when the host runs with -Dthinkup.network.log.debug=true. */
    public static boolean isNetworkLogDebug() {
        return Boolean.getBoolean("thinkup.network.log.debug");
    }
}
