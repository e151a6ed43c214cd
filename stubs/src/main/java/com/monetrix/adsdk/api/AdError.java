// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk.api;

public final class AdError {
    public static final int APP_ID_EMPTY = 700;
    public static final int CONTEXT_NULL = 701;
    public static final int INIT_FAILED = 702;
    public static final int SLOT_ID_EMPTY = 704;
    public static final int NOT_INITIALIZED = 710;
    public static final int NO_FILL = 711;
    public static final int AD_NOT_READY = 712;

    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return getMessage(code);
    }

    public static String getMessage(int code) {
        switch (code) {
            case APP_ID_EMPTY:
                return "app id is empty";
            case CONTEXT_NULL:
                return "context is null";
            case INIT_FAILED:
                return "init failed";
            case SLOT_ID_EMPTY:
                return "slot id is empty";
            case NOT_INITIALIZED:
                return "sdk is not initialized";
            case NO_FILL:
                return "no fill";
            case AD_NOT_READY:
                return "ad is expired or destroyed";
            default:
                return "unknown error " + code;
        }
    }
}
