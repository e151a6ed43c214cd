/*
 * Starts the Monetrix SDK for the mediation framework and sends one result to every caller that
 * asked while a start was in progress. initSDK queues each caller's callback under lock. Only the
 * first caller of an attempt reads the config, applies the privacy flags and calls
 * Monetrix.initialize, while later callers wait in the queue. notifyInitResult ends the attempt by
 * recording success, clearing the in-progress flag and draining the queue outside the lock. After
 * a success, new calls are answered at once; after a failure, the next call starts a fresh
 * attempt.
 */
package com.anythink.monetrix.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.monetrix.adsdk.Monetrix;
import com.monetrix.adsdk.api.AdError;
import com.monetrix.adsdk.api.InitConfig;
import com.thinkup.core.api.MediationInitCallback;
import com.thinkup.core.api.TUInitMediation;
import com.thinkup.core.api.TUSDK;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class MonetrixAdapter extends TUInitMediation {

    /**
     * Created lazily by getInstance with double-checked locking; volatile so the unlocked read
     * there sees a fully built adapter.
     */
    public static volatile MonetrixAdapter instance;

    public final Object lock = new Object();

    /**
     * Set from the moment one caller starts an attempt until notifyInitResult runs; the shown code
     * reads and writes it only under lock.
     */
    public final AtomicBoolean initializing = new AtomicBoolean(false);

    /**
     * Callbacks waiting for the current attempt; guarded by lock and emptied by notifyInitResult.
     */
    public final ArrayList<MediationInitCallback> pendingCallbacks = new ArrayList<>();

    public volatile boolean initialized = false;

    public String appId;

    public static MonetrixAdapter getInstance() {
        if (instance == null) {
            synchronized (MonetrixAdapter.class) {
                if (instance == null) {
                    instance = new MonetrixAdapter();
                }
            }
        }
        return instance;
    }

    public MonetrixAdapter() {
    }

    @Override
    public String getAdapterVersion() {
        return "1.2.0.6";
    }

    @Override
    public void initSDK(Context context, Map<String, Object> config, MediationInitCallback callback) {
        // Decided under the lock but acted on after it, so the user callback does not run while
        // lock is held.
        boolean alreadyInitialized = false;
        synchronized (lock) {
            if (initialized) {
                alreadyInitialized = true;
            } else {
                // Guards against a second, concurrent initialization.
                if (initializing.get()) {
                    if (callback != null) {
                        pendingCallbacks.add(callback);
                    }
                    return;
                }

                if (callback != null) {
                    pendingCallbacks.add(callback);
                }
                initializing.set(true);
            }
        }

        if (alreadyInitialized) {
            if (callback != null) {
                try {
                    callback.onSuccess();
                } catch (Throwable ignored) {
                }
            }
            return;
        }

        // Only the caller that set initializing reaches this point, so appId is written by one
        // attempt at a time.
        appId = getStringFromMap(config, "appid");

        // Example: a null context gives 701 even if appId is also empty, while a context with a
        // missing or empty appid gives 700. Either way every queued callback fails and
        // initializing is reset.
        if (context == null || TextUtils.isEmpty(appId)) {
            int errorCode = 701;
            if (context != null) {
                errorCode = 700;
            }
            notifyInitResult(false, errorCode, AdError.getMessage(errorCode));
            return;
        }

        // Lets only the first of success, failure or a thrown exception report, so the queue is
        // drained once per attempt.
        AtomicBoolean notified = new AtomicBoolean(false);

        try {
            if (config != null) {
                if (config.containsKey("app_ccpa_switch")) {
                    // The switch is negated before it is passed to the SDK.
                    Monetrix.setCCPAFlag(context, !getBooleanFromMap(config, "app_ccpa_switch"));
                }
                if (config.containsKey("app_coppa_switch")) {
                    Monetrix.setDirectToChildFlag(context, getBooleanFromMap(config, "app_coppa_switch"));
                }
            }
            InitConfig initConfig = new InitConfig.Builder()
                    .setAppId(appId)
                    .addExtra("mediation", createMediationExtra())
                    .build();

            // The application context is passed to the SDK rather than the caller's context.
            Monetrix.initialize(context.getApplicationContext(), initConfig, new Monetrix.InitListener() {
                @Override
                public void onInitSuccess() {
                    if (notified.compareAndSet(false, true)) {
                        notifyInitResult(true, 0, null);
                    }
                }

                @Override
                public void onInitFail(int errorCode, String message) {
                    if (notified.compareAndSet(false, true)) {
                        notifyInitResult(false, errorCode, "Monetrix initSDK failed: " + message);
                    }
                }
            });
        } catch (Throwable t) {
            // An exception thrown while setting flags or starting init fails the attempt with code
            // -1 and the exception message, or the exception class's simple name when the message
            // is null.
            if (notified.compareAndSet(false, true)) {
                int code = -1;
                String msg = t.getMessage();
                if (msg == null) {
                    msg = t.getClass().getSimpleName();
                }
                notifyInitResult(false, code, msg);
            }
        }
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        // The SDK's GDPR flag is set only when isEUTraffic is true. Otherwise nothing is
        // sent and true is returned. It returns false only when the SDK call throws.
        if(isEUTraffic) {
            try {
                Monetrix.setGDPRFlag(context, isConsent);
                return true;
            } catch (Throwable ignored) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String getNetworkName() {
        return "Monetrix";
    }

    @Override
    public String getNetworkVersion() {
        return Monetrix.getSDKVersionName();
    }

    @Override
    public String getNetworkSDKClass() {
        return Monetrix.class.getName();
    }

    /**
     * Mediation info passed to the Monetrix SDK on init.
     */
    public JSONObject createMediationExtra() {
        // Errors from putOpt are swallowed, so a partly filled object can be returned.
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt("name", "topon_custom");
            extra.putOpt("version", TUSDK.getSDKVersionName());
            extra.putOpt("adapter_ver", "1.2.0.6");
        } catch (Exception ignored) {
        }
        return extra;
    }

    public void notifyInitResult(boolean success, int code, String message) {
        ArrayList<MediationInitCallback> callbacks;
        synchronized (lock) {
            // A failure leaves initialized false, so the next initSDK call starts over.
            initialized = success;
            initializing.set(false);
            // The list is copied and then cleared under the lock, so callbacks run outside it and
            // a callback that calls initSDK again cannot change the list being iterated.
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        for (MediationInitCallback cb : callbacks) {
            if (cb == null) {
                continue;
            }
            try {
                if (success) {
                    cb.onSuccess();
                } else {
                    // Failure text joins the code and message with " | ", for example 700 followed
                    // by AdError's message for 700.
                    cb.onFail(code + " | " + message);
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
