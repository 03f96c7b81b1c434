package cn.com.syrerel.choice.service;

import android.app.IntentService;
import android.content.Intent;

import cn.com.syrerel.choice.jpush.JPushService;

/**
 * 接收推送透传消息（extra "payload"），交给 JPushService 解析并弹通知
 */
public class FreedomIntentService extends IntentService {

    public static final String PAYLOAD = "payload";

    public FreedomIntentService() {
        super("FreedomIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String payload = intent.getStringExtra(PAYLOAD);
        // A payload with a "messages" array is a Mofang message list; anything else is passed on
        // as plain content.
        JPushService.onNotificationReceive(this, JPushService.parseJson(payload), payload);
    }
}
