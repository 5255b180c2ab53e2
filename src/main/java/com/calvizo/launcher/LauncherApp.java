/*
 * Application entry point. After the base initialization it sets up IdGenerator in the main
 * process only, then starts the Facebook SDK, app-event logging, remote config and Crashlytics.
 * dispose releases IdGenerator again in the main process only. isNewManagerEnabled reports whether
 * this pid's running-process entry carries the package name.
 */
package com.calvizo.launcher;

import android.app.ActivityManager;
import android.content.Context;

import com.calvizo.framework.ads.config.RemoteConfigManager;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.util.LogUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.List;

/**
 *  主入口
 */ 
public final class LauncherApp extends BaseApplication {

    /** 
     * 初始化应用组件
     */ 
    @Override public void initialize() {
        super.initialize();
        
        if (isMainProcess) {
            // Setup here and release in dispose are both gated on isMainProcess, so other
            // processes do not touch IdGenerator in this class.
            IdGenerator.init(this);
            IdGenerator.setServices(services);
        }

        // 初始化 Facebook 组件
        FacebookSdk.sdkInitialize(getApplicationContext());

        AppEventsLogger.activateApp(this);

        // 初始化远程配置管理器
        try {
            // Any exception from remote config setup is only logged, so startup still continues to
            // Crashlytics registration.
            RemoteConfigManager.stub.init(getApplicationContext());
        } catch (Exception e) {
            LogUtils.debugWithTag(tag, "Firebase 初始化失败");
        }

        // 注册 Crashlytics
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics());
    }

    /**
     * 注销服务
     */
    @Override
    public void dispose() {
        super.dispose();
        
        if (isMainProcess) {
            IdGenerator.getInstance().release();
        }
    }

    /**
     * 判断当前进程是否为应用主进程
     */
    @Override
    protected boolean isNewManagerEnabled(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // A null or empty process list leaves this process unidentified, so it is treated as not
        // the main one.
        if (appProcesses == null || appProcesses.isEmpty()) {
            return false;
        }

        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if ((appProcess.pid == pid) && appProcess.processName.equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

}
