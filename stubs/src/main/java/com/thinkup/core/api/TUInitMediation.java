// Stand-in for the ThinkUp mediation host's API (no registry serves it): only what the Monetrix adapters use.
package com.thinkup.core.api;

import android.content.Context;

import java.util.Map;

/** The base of a network's init class, with the host's readers of server extras. */
public abstract class TUInitMediation {
    public abstract void initSDK(Context context, Map<String, Object> serverExtra, MediationInitCallback callback);

    public abstract String getNetworkName();

    public abstract String getNetworkVersion();

    public abstract String getAdapterVersion();

    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        return false;
    }

    public String getNetworkSDKClass() {
        return "";
    }

    /** The value as text; absent: empty. */
    public static String getStringFromMap(Map<String, Object> map, String key) {
        Object value = map != null ? map.get(key) : null;
        return value != null ? value.toString() : "";
    }

    /** A number, or text holding one; absent or unreadable: the default. */
    public static int getIntFromMap(Map<String, Object> map, String key, int defaultValue) {
        Object value = map != null ? map.get(key) : null;
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** A Boolean, a number (not 0) or the text "true" or "1"; absent: false. */
    public static boolean getBooleanFromMap(Map<String, Object> map, String key) {
        Object value = map != null ? map.get(key) : null;
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = value != null ? value.toString().trim() : "";
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }
}
