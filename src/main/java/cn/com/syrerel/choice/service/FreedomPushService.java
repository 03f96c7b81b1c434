/*
 * A Service with no behaviour of its own; onBind returns null for every intent.
 */
package cn.com.syrerel.choice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送SDK的常驻服务，由 PushManager.initialize 注册；应用本身不绑定它
 */
public class FreedomPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
