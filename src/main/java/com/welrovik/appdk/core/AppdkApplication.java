/*
 * Application base class that starts the Appdk singleton in attachBaseContext, before onCreate,
 * and forwards the resume-tracking switch to it.
 */
package com.welrovik.appdk.core;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

public class AppdkApplication extends MultiDexApplication {


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        Appdk.INSTANCE.start(this);
    }

    public void trackResumeAppEvent(boolean trackResume) {
        Appdk.INSTANCE.trackResumeAppEvent(trackResume);
    }

}
