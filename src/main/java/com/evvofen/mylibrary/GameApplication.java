/*
 * Initializes the Facebook SDK on every process start and enables crash reporting only when the
 * bugly_app_id string resource is non-empty.
 */
package com.evvofen.mylibrary;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class GameApplication extends MultiDexApplication {

    static String TAG = "Unity";

    @Override
    public void onCreate() {
        super.onCreate();

        // 首先判断appid是否配置，如果没有配置，则不做初始化

        String channel = getString(R.string.channel);


        String buglyappid= getString(R.string.bugly_app_id);
        String fbappid= getString(R.string.facebook_app_id);


        FacebookAuth.Init(this);

        if(!buglyappid.isEmpty()){
            Log.d(TAG, "onCreate: 初始化bugly");
            // The final false turns off the crash reporter's debug mode.
            CrashReport.initCrashReport(getApplicationContext(), buglyappid, false);

        }

    }
}
