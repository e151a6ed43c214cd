/*
 * Initializes the ad SDK through a shared instance and fans the single result out to every caller
 * that asked while it ran. The first caller sets the initializing flag, queues its callback and
 * starts SDK init. Callers arriving during that run are queued under the lock, and callers after
 * success are answered at once. notifyCallbacks answers the queue, empties it and clears the flag,
 * so after a failure the next call starts a fresh init. Privacy flags are applied from the server
 * settings on each init attempt.
 */
package com.anythink.monetrix.adapter;

import android.content.Context;

import com.monetrix.adsdk.Monetrix;
import com.monetrix.adsdk.api.InitConfig;
import com.thinkup.core.api.MediationInitCallback;
import com.thinkup.core.api.TUInitMediation;
import com.thinkup.core.api.TUSDK;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class MonetrixInitManager extends TUInitMediation {

    /**
     * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile MonetrixInitManager instance;

    /**
     * Set only on SDK success and never cleared; volatile so the unlocked check at the top of
     * initSDK sees it.
     */
    private volatile boolean initialized;
    private final Object lock = new Object();
    private final AtomicBoolean initializing = new AtomicBoolean(false);
    /**
     * Created under lock by the first init attempt, then cleared after each result but kept for
     * reuse.
     */
    private ArrayList<MediationInitCallback> pendingCallbacks;
    private String appId;

    public MonetrixInitManager() {
    }

    public static MonetrixInitManager getInstance() {
        if (instance == null) {
            synchronized (MonetrixInitManager.class) {
                if (instance == null) {
                    instance = new MonetrixInitManager();
                }
            }
        }
        return instance;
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
    public String getAdapterVersion() {
        return "1.2.0.1";
    }

    public synchronized void initSDK(
            Context context,
            Map<String, Object> serverExtra,
            MediationInitCallback initCallback
    ) {
        if (initialized) {
            if (initCallback != null) {
                initCallback.onSuccess();
            }
            return;
        }

        synchronized (lock) {
            if (initializing.get()) {
                if (initCallback != null) {
                    pendingCallbacks.add(initCallback);
                }
                return;
            }
            // An init that succeeded after the check above has already answered its queue.
            if (initialized) {
                if (initCallback != null) {
                    initCallback.onSuccess();
                }
                return;
            }
            if (pendingCallbacks == null) {
                pendingCallbacks = new ArrayList<>();
            }
            initializing.set(true);
        }

        // Only a caller that itself set initializing reaches this point, so the app id comes from
        // the settings of the call that starts init.
        this.appId = TUInitMediation.getStringFromMap(serverExtra, "appid");

        if (initCallback != null) {
            pendingCallbacks.add(initCallback);
        }

        JSONObject mediationExtra = new JSONObject();
        try {
            mediationExtra.putOpt("name", "topon");
            mediationExtra.putOpt("version", TUSDK.getSDKVersionName());
            mediationExtra.putOpt("adapter_ver", "1.2.0.1");
        } catch (Exception ignored) {
        }

        InitConfig config = new InitConfig.Builder()
                .setAppId(appId)
                .addExtra("mediation", mediationExtra)
                .build();

        Monetrix.initialize(context.getApplicationContext(), config, new Monetrix.InitListener() {
            @Override
            public void onInitSuccess() {
                initialized = true;
                notifyCallbacks(true, null, null);
            }

            @Override
            public void onInitFail(int errorCode, String errorMsg) {
                // The error code is passed as an empty string, so each failed callback gets a
                // message starting with " | " followed by this text.
                notifyCallbacks(false, "", "GDT initSDK failed." + errorMsg);
            }
        });

        // Each privacy setting sits in its own try, so a failure reading or applying one does not
        // stop the other.
        try {
            boolean CCPAPrivacy = TUInitMediation.getBooleanFromMap(serverExtra, "app_ccpa_switch");
            Monetrix.setCCPAFlag(context, !CCPAPrivacy);
        } catch (Throwable ignored) {
        }

        try {
            boolean designToChild = TUInitMediation.getBooleanFromMap(serverExtra, "app_coppa_switch");
            Monetrix.setDirectToChildFlag(context, designToChild);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        // Both branches return true; the GDPR flag is passed to the SDK only for EU traffic, and
        // other traffic leaves it untouched.
        if (isEUTraffic) {
            Monetrix.setGDPRFlag(context, isConsent);
            return true;
        }
        return true;
    }

    private void notifyCallbacks(boolean success, String errorCode, String errorMsg) {
        synchronized (lock) {
            // Runs under lock, so a caller queuing a callback waits until this round is answered
            // and the flag is cleared, then sees either initialized or a free slot to start again.
            int size = pendingCallbacks.size();
            for (int i = 0; i < size; i++) {
                MediationInitCallback callback = pendingCallbacks.get(i);
                if (callback != null) {
                    if (success) {
                        callback.onSuccess();
                    } else {
                        callback.onFail(errorCode + " | " + errorMsg);
                    }
                }
            }
            pendingCallbacks.clear();
            initializing.set(false);
        }
    }
}
