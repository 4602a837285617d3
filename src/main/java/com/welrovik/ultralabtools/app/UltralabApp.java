package com.welrovik.ultralabtools.app;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.welrovik.appdk.core.AppdkApplication;

public abstract class UltralabApp extends AppdkApplication {

    /**
     * False until onCreate sets it.
     */
    public static boolean isDebug = false;

    @Override
    public void onCreate() {
        // isDebug is set and the database opened before start, so start can rely on both.
        super.onCreate();
        isDebug = isDebug();
        ActiveAndroid.initialize(new Configuration.Builder(this).setDatabaseVersion(getDatabaseVersion()).create());
        start();
    }

    protected abstract String getProjectId();

    protected abstract String getUniqueDeviceId();

    protected abstract String getProjectName();

    protected abstract String getAppdkProjectId();

    protected abstract int getDatabaseVersion();

    protected abstract boolean isDebug();

    protected abstract void start();
}
