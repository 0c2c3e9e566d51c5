/*
 * Sets up process-wide libraries when the application starts and keeps a static reference to
 * itself. Image loading and the Baidu map SDK are set up in every process of the app. RongIM is
 * set up only in the process whose name equals the package name.
 */
package com.oblafen.mengma;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * Null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        SDKInitializer.initialize(this);
        // getCurProcessName may return null; calling equals on the package name means a null
        // simply skips RongIM instead of throwing.
        if (getApplicationInfo().packageName.equals(getCurProcessName(this))) {
            RongIM.init(this);
        }
    }

    /**
     * Name of the process this code runs in, or null when it is not found.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for the running process whose pid matches this one.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
