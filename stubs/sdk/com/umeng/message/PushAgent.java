// Stand-in for the Umeng push SDK's PushAgent. There is no push server: register() succeeds with a
// device token made on the device (a UUID kept in preferences), enable/disable keep the switch in
// preferences and succeed. No push channel brings messages, so the message handler is never called.
// Callbacks come on the main thread.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;

import java.util.UUID;

public class PushAgent {
    private static final String PREFS = "umeng_push_stub";
    private static PushAgent instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PushAgent(Context context) { this.context = context.getApplicationContext(); }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    private SharedPreferences prefs() { return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE); }

    public void register(final UPushRegisterCallback callback) {
        final String token = getRegistrationId();
        if (callback != null) handler.post(() -> callback.onSuccess(token));
    }

    /** The device token, made once and kept. */
    public String getRegistrationId() {
        String token = prefs().getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("device_token", token).apply();
        }
        return token;
    }

    public void enable(UPushSettingCallback callback) { setEnabled(true, callback); }

    public void disable(UPushSettingCallback callback) { setEnabled(false, callback); }

    private void setEnabled(boolean enabled, final UPushSettingCallback callback) {
        prefs().edit().putBoolean("enabled", enabled).apply();
        if (callback != null) handler.post(callback::onSuccess);
    }

    public void setMessageHandler(UmengMessageHandler handler) {}
}
