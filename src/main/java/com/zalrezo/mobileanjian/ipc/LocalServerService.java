/*
 * Android service that owns the local server's lifecycle. On creation it caches the app label and
 * registers one LocalServerHandler as both of MqAgent's handlers. A start command carrying
 * START_LOCAL_SERVER starts the LocalServer.
 */
package com.zalrezo.mobileanjian.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrezo.mobileanjian.ipc.proto.IpcConst;

//承载LocalServer的服务，并在主线程上创建用于提示的LocalServerHandler
public class LocalServerService extends Service {

    private static String mAppName = "";

    public static String getAppName() {
        return mAppName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAppName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        LocalServerHandler handler = new LocalServerHandler(this);
        MqAgent.getInstance().registerHander(handler);
        MqAgent.getInstance().registerHanderA(handler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system recreates this sticky service, so the server starts
        // only on an explicit request.
        if (intent != null && intent.getIntExtra(IpcConst.LOCAL_SERVER_ACT, 0) == IpcConst.START_LOCAL_SERVER) {
            LocalServer.getInstance().start();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
