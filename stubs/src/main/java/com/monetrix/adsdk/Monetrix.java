// Stand-in for the Monetrix ad SDK (no registry serves it): a plain SDK that answers later, on the main looper.
package com.monetrix.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.monetrix.adsdk.api.AdError;
import com.monetrix.adsdk.api.InitConfig;

public final class Monetrix {
    public interface InitListener {
        void onInitSuccess();

        void onInitFail(int errorCode, String errorMsg);
    }

    private static volatile Context appContext;

    private Monetrix() {
    }

    public static String getSDKVersionName() {
        return "1.0.0-standin";
    }

    /** An empty app id fails with 700; any other succeeds. A failure leaves an earlier success in place. */
    public static void initialize(Context context, InitConfig config, InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(config.getAppId())) {
                listener.onInitFail(AdError.APP_ID_EMPTY, AdError.getMessage(AdError.APP_ID_EMPTY));
                return;
            }
            appContext = context;
            listener.onInitSuccess();
        });
    }

    /** The context of the last successful init; null before one. */
    public static Context initializedContext() {
        return appContext;
    }

    public static void setGDPRFlag(Context context, boolean flag) {
        storeFlag(context, "gdpr", flag);
    }

    public static void setCCPAFlag(Context context, boolean flag) {
        storeFlag(context, "ccpa", flag);
    }

    public static void setDirectToChildFlag(Context context, boolean flag) {
        storeFlag(context, "coppa", flag);
    }

    private static void storeFlag(Context context, String key, boolean flag) {
        context.getSharedPreferences("monetrix", Context.MODE_PRIVATE).edit().putBoolean(key, flag).apply();
    }
}
