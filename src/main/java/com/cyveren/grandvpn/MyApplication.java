/*
 * Sets up the app process: it becomes the default handler for uncaught exceptions, then
 * initializes the AVOSCloud client with its app credentials and selects the China endpoint.
 */
package com.cyveren.grandvpn;

import android.app.Application;
import android.util.Log;

import com.avos.avoscloud.AVOSCloud;

public class MyApplication  extends Application implements Thread.UncaughtExceptionHandler{

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(this);
        AVOSCloud.initialize(this,
                "YOUR_APP_ID",
                "YOUR_APP_KEY");
        AVOSCloud.useAVCloudCN();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.i("VPN", String.valueOf(e.getMessage()) );
        System.out.println("uncaughtException");
        // Logs the message, then exits with status 0; the platform's previous default handler was
        // replaced in onCreate and is not called.
        System.exit(0);
    }
}
