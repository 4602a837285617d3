/*
 * Keeps SDK-wide state in an enum singleton: the application, its configured id, the current
 * activity, the AppdkApi, the token and the session type. start must run first. It reads
 * appdk_application_id from the manifest meta-data and, only when that id is present, registers
 * lifecycle callbacks, builds the Retrofit API, creates the EventHandler and starts it. The
 * callbacks track the foreground activity. They call eventHandler.start again in two cases: when
 * an activity is created while none is tracked and a token exists, or when the last paused
 * activity resumes with trackResume set, which also switches the session type to RESTORE.
 */
package com.welrovik.appdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welrovik.appdk.core.models.AppdkToken;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public enum  Appdk {
    INSTANCE;

    public static String TAG = "log:APPDK";

    private Application application;
    private String applicationId;
    private Activity activity;
    private Retrofit retrofit;
    private AppdkApi appdkApi;

    private EventHandler eventHandler;

    private AppdkToken appdkToken;

    /**
     * Starts as LAUNCH. Only the resume callback changes it, to RESTORE, and nothing here sets it
     * back.
     */
    private Constants.SessionType sessionType = Constants.SessionType.LAUNCH;

    /**
     * With no configured id, nothing is registered or built, so getAppdkApi later throws
     * IllegalStateException. The callbacks are registered before eventHandler exists, which is why
     * they null-check it.
     */
    public void start(Application app) {
        this.application = app;
        // this.applicationId is still null here, so getApplicationId reads the manifest meta-data.
        this.applicationId = getApplicationId();
        if (applicationId != null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

            initRetrofit();

            initModules();

            eventHandler.start();
        }
    }

    private void initModules() {
        eventHandler = new EventHandler(this);
    }

    private void initRetrofit() {
        // The appdk.server system property overrides the base URL, which Retrofit requires to end
        // in "/". Each Flowable the API returns subscribes on the io scheduler.
        retrofit = new Retrofit.Builder()
                .client(getHttpClient())
                .baseUrl(System.getProperty("appdk.server", "https://api.sdk-service.example/v2/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();

        appdkApi = retrofit.create(AppdkApi.class);
    }

    private OkHttpClient getHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.MINUTES)
                .readTimeout(10, TimeUnit.MINUTES)
                .writeTimeout(10, TimeUnit.MINUTES)
                .build();
    }

    public AppdkApi getAppdkApi() {
        if (appdkApi == null) {
            throw new IllegalStateException("Must call start firstly");
        }
        return appdkApi;
    }

    public AppdkToken getAppdkToken() {
        return appdkToken;
    }

    /**
     * Returns the cached id once start has stored it. Before that, it reads appdk_application_id
     * and gives null when the meta-data or key is missing or the package lookup fails. application
     * must already be set.
     */
    public String getApplicationId() {
        String applicationId = null;
        if (this.applicationId == null) {
            try {
                ApplicationInfo ai = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);

                if (ai.metaData != null) {
                    applicationId = ai.metaData.getString("appdk_application_id");
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        } else {
            applicationId = this.applicationId;
        }

        return applicationId;
    }

    public Activity getActivity() {
        return activity;
    }

    public Application getApplication() {
        return application;
    }

    public Constants.SessionType getSessionType() {
        return sessionType;
    }

    public void setAppdkToken(AppdkToken appdkToken) {
        this.appdkToken = appdkToken;
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        // Holds only the simple class name, so activity classes with the same simple name in
        // different packages match each other.
        private String lastPausedActivityName;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // Restarts event handling when an activity is created while none is tracked and a
            // token already exists, for example after every activity has been destroyed.
            if (Appdk.this.activity == null && appdkToken != null) {
                if (eventHandler != null) {
                    eventHandler.start();
                }
            }

            // Always points to the newest created activity, even while older ones are still alive.
            Appdk.this.activity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
            // Resuming the activity that was last paused counts as a restored session
            if (lastPausedActivityName != null && lastPausedActivityName.equals(activity.getClass().getSimpleName())) {
                // The name is never cleared, so every pause followed by a resume of the same
                // activity class repeats this restart while trackResume is true.
                if (trackResume) {
                    sessionType = Constants.SessionType.RESTORE;

                    if (eventHandler != null) {
                        eventHandler.start();
                    }
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            lastPausedActivityName = activity.getClass().getSimpleName();
        }

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears only when the tracked activity itself is destroyed. Destroying an older
            // activity keeps the current reference.
            if (Appdk.this.activity != null && Appdk.this.activity.equals(activity)) {
                Appdk.this.activity = null;
            }
        }
    };

    /**
     * Read when callbacks fire, not when the anonymous class is built, so declaring it below is
     * fine. Defaults to true.
     */
    private boolean trackResume = true;

    public void trackResumeAppEvent(boolean trackResume) {
        this.trackResume = trackResume;
    }

}
