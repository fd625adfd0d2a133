// Stand-in for the Alibaba cloud push SDK (not served here): local push service keeping device id, aliases and channel state in SharedPreferences.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Unlike the real SDK, which registers the device with the push server, this stub makes the device
 * id locally from a random UUID with the dashes removed, keeps it in SharedPreferences and reports
 * success without any network call.
 */
public class CloudPushService {

    private static final String PREFS = "push_stand_in";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Context context;
    private String deviceId;
    private final Set<String> aliases = new HashSet<>();
    private boolean channelOn = true;
    private int logLevel;

    /** Called by PushServiceFactory.init; loads what an earlier run kept. */
    public synchronized void attach(Context ctx) {
        Context app = ctx == null || ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        if (app == null || app == context) {
            return;
        }
        context = app;
        aliases.clear();
        SharedPreferences sp = prefs();
        deviceId = sp.getString("deviceId", deviceId);
        aliases.addAll(sp.getStringSet("aliases", Collections.<String>emptySet()));
        channelOn = sp.getBoolean("channelOn", channelOn);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void save() {
        if (context != null) {
            prefs().edit().putString("deviceId", deviceId).putStringSet("aliases", new HashSet<>(aliases))
                    .putBoolean("channelOn", channelOn).apply();
        }
    }

    private static void ok(final CommonCallback cb, final String response) {
        if (cb != null) {
            MAIN.post(() -> cb.onSuccess(response));
        }
    }

    private static void failed(final CommonCallback cb, final String code, final String msg) {
        if (cb != null) {
            MAIN.post(() -> cb.onFailed(code, msg));
        }
    }

    public synchronized void register(Context ctx, CommonCallback callback) {
        attach(ctx);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            save();
        }
        if (logLevel > 0) {
            Log.d("CloudPushService", "registered " + deviceId);
        }
        ok(callback, deviceId);
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    /**
     * Aliases are only stored locally in this stub; the real SDK binds them to the device on the
     * push server.
     */
    public synchronized void addAlias(String alias, CommonCallback callback) {
        if (alias == null || alias.isEmpty()) {
            failed(callback, "-1", "alias is empty");
            return;
        }
        aliases.add(alias);
        save();
        ok(callback, alias);
    }

    /** Removes one alias, or all of them when alias is null. */
    public synchronized void removeAlias(String alias, CommonCallback callback) {
        if (alias == null) {
            aliases.clear();
        } else {
            aliases.remove(alias);
        }
        save();
        ok(callback, alias);
    }

    public synchronized void turnOnPushChannel(CommonCallback callback) {
        channelOn = true;
        save();
        ok(callback, "on");
    }

    public synchronized void turnOffPushChannel(CommonCallback callback) {
        channelOn = false;
        save();
        ok(callback, "off");
    }

    public synchronized boolean isChannelOn() {
        return channelOn;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
