/*
 * Stand-in for com.igexin.sdk.PushManager of the Getui push SDK (not available). Connects to no
 * push server: it keeps what the app registers, and sendMessage hands a message to the registered
 * intent service the way a push would arrive.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushServiceClass;
    private Class<?> intentServiceClass;
    private String alias;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushService) {
        pushServiceClass = pushService;
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
        intentServiceClass = intentService;
    }

    public void bindAlias(Context context, String alias) {
        this.alias = alias;
    }

    public Class<?> getPushServiceClass() {
        return pushServiceClass;
    }

    public Class<?> getIntentServiceClass() {
        return intentServiceClass;
    }

    public String getAlias() {
        return alias;
    }

    /** Starts the registered intent service with the message in the String extra "payload". */
    public void sendMessage(Context context, String payload) {
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra("payload", payload);
        context.startService(intent);
    }
}
