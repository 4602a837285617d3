/*
 * Provides a shared base for screens that bind to a background service, drive fragment navigation,
 * show dialogs and snackbars, and restore downloaded filter packs. onCreate checks OpenGL ES 2.0
 * support, sets the layout and service intent from subclass hooks, starts a periodic
 * garbage-collection timer and offers to resume unfinished downloads. onResume binds the service
 * and onDestroy unbinds it and stops the timer. Code that needs the service goes through
 * requestService, which hands it over at once or queues the requester until the connection
 * callback drains the queue. restore and restorePacks wrap that service in RxJava flows that turn
 * SKUs into pack ids and emit each id as it downloads.
 */
package com.welrovik.ultralabtools.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welrovik.ultralabtools.BaseConstants;
import com.welrovik.ultralabtools.R;
import com.welrovik.ultralabtools.app.UltralabApp;
import com.welrovik.ultralabtools.fragments.BaseAbstractFragment;
import com.welrovik.ultralabtools.fragments.BaseTransactionHandler;
import com.welrovik.ultralabtools.models.StoreDetailModel;
import com.welrovik.ultralabtools.services.BaseAbstractService;
import com.welrovik.ultralabtools.services.BaseImageService;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class BaseAbstractActivity extends AppCompatActivity implements BaseTransactionHandler, BaseConstants {
    /**
     * Built from the runtime subclass name, so log lines name the concrete activity.
     */
    public String TAG = "logd in: " + getClass().getSimpleName();
    private Intent serviceIntent;
    /**
     * Set only in the connection callback and kept after a disconnect, which is why
     * isServiceConnected also checks unbound.
     */
    private BaseAbstractService service;
    /**
     * Requesters waiting for the service; guarded by synchronizing on the list itself and cleared
     * after each drain, so a queued requester is called once.
     */
    private List<BaseAbstractService.Requester<? extends BaseAbstractService>> listeners = new ArrayList<>();

    /**
     * True between onPause and onResume; changeFragment and goBack do nothing while it is set,
     * which keeps fragment transactions from running after state has been saved.
     */
    protected boolean isPaused = false;

    protected boolean isSupportGLES = false;
    /**
     * Starts true and is cleared only by onServiceConnected; requestServiceConnection binds only
     * while it is true.
     */
    private boolean unbound = true;
    /**
     * Set once bindService has been called; onDestroy unbinds only then, since unbinding a
     * connection that was never bound throws IllegalArgumentException.
     */
    private boolean bindRequested = false;

    private Disposable gcDisposable;
    protected RxPermissions rxPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setErrorHandler throws once the plugins are locked down; the handler is global, so each
        // newly created activity replaces it with its own handleException.
        if (!RxJavaPlugins.isLockdown()) {
            RxJavaPlugins.setErrorHandler(throwable -> handleException(throwable));
        }
        // If unsupported, a dialog appears that finishes the activity when cancelled, but onCreate
        // still runs to the end.
        isSupportGLES = checkSupportGLES();
        rxPermissions = new RxPermissions(this);
        setContentView(getActivityId());
        // When the subclass returns null, nothing is ever bound, so queued requesters never run.
        serviceIntent = getBackgroundServiceIntent(this);
        // Ticks every 20 seconds on the io scheduler and calls System.gc until disposed in
        // onDestroy.
        gcDisposable = Flowable.interval(20, TimeUnit.SECONDS, Schedulers.io())
                .subscribe(aLong -> System.gc());

        checkNotDownloaded();
    }

    protected abstract void handleException(Throwable throwable);

    protected abstract int getActivityId();

    protected abstract Intent getBackgroundServiceIntent(Activity activity);

    protected abstract View getRootView();

    /**
     * Hashes the signing certificate with SHA, Base64-encodes it (DEFAULT adds a trailing
     * newline), logs and returns it; the loop returns on its first pass, and null comes back when
     * there are no signatures or anything throws.
     */
    public String printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (int i = 0; i < info.signatures.length; i++) {
                Signature signature = info.signatures[i];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d(TAG, "HASH KEY: " + hashKey);
                return hashKey;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only in debug builds and false otherwise; outside debug, an install not
     * recognised by isFromStore also gets a dialog that finishes the activity when cancelled.
     */
    protected boolean checkAppInstallation() {
        boolean result = false;
        if (UltralabApp.isDebug) {
            result = true;
        } else if (!isFromStore()) {
            new MaterialDialog.Builder(this)
                    .canceledOnTouchOutside(false)
                    .theme(Theme.LIGHT)
                    .contentColorRes(R.color.mpd_text_light)
                    .contentGravity(GravityEnum.CENTER)
                    .content("Sorry! Seems like this copy of the app haven't been downloaded from\nGoogle Play Store or Amazon App Store")
                    .cancelListener(dialog -> finish())
                    .show();
        }
        return result;

    }

    protected boolean checkSupportGLES() {
        boolean supported = false;
        if (!supportsOpenGLES2(this)) {
            new MaterialDialog.Builder(this)
                    .canceledOnTouchOutside(false)
                    .theme(Theme.LIGHT)
                    .contentColorRes(R.color.mpd_text_light)
                    .contentGravity(GravityEnum.CENTER)
                    .content("Sorry! OpenGL ES 2.0 is not supported on this phone.")
                    .cancelListener(dialog -> finish())
                    .show();
        } else {
            supported = true;
        }
        return supported;
    }

    private boolean supportsOpenGLES2(final Context context) {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo =
                activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the high 16 bits and the minor in the low 16,
        // so 0x20000 is 2.0: 3.0 (0x30000) passes, 1.1 (0x10001) fails.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    /**
     * Matches substrings, so any installer whose package name contains one of the three fragments
     * counts; a null or empty installer name gives false.
     */
    private boolean isFromStore() {
        boolean fromMarket = false;
        String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
        if (installerPackageName != null && !installerPackageName.isEmpty()) {
            if (installerPackageName.contains("com.android.vending")) {
            /*The package is installed from playMarket*/
                fromMarket = true;
            } else if (installerPackageName.contains("com.amazon")) {
                fromMarket = true;
            } else if (installerPackageName.contains("develop")) {
                fromMarket = true;
            }
        } else {
            fromMarket = false;
        }
        return fromMarket;
    }

    @Override
    protected void onResume() {
        // Anything thrown by the superclass is discarded so that binding and the flag update still
        // happen.
        try {
            super.onResume();
        } catch (Throwable t) {
        }
        // Binds on each resume while not connected; after a disconnect unbound is true again, so
        // the next resume binds anew.
        requestServiceConnection();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Throwable t) {
        }
        isPaused = true;
    }

    private void requestServiceConnection() {
        if (unbound && serviceIntent != null) {
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
            bindRequested = true;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.d(BaseAbstractActivity.this.getClass().getSimpleName(), "Service connected");
            // The service's binder must be a BaseAbstractService.ServiceBinder, otherwise this
            // cast throws.
            service = ((BaseAbstractService.ServiceBinder) iBinder).getService();
            // The queue is drained before unbound is cleared, so isServiceConnected is still false
            // during the drain.
            BaseAbstractActivity.this.onServiceConnected(service);
            unbound = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(BaseAbstractActivity.this.getClass().getSimpleName(), "Service disconnected");
            // The service field is left as it was; isServiceConnected now returns false and new
            // requests queue until the next connection.
            unbound = true;
        }
    };

    public boolean isServiceConnected() {
        return !unbound && service != null;
    }

    /**
     * The index loop rereads size on each pass, so a requester that calls requestService from
     * inside this drain on the same thread (the lock is reentrant and unbound is still true) is
     * appended and served before the clear.
     */
    private void onServiceConnected(BaseAbstractService service) {
        Log.d(getClass().getSimpleName(), "Requesting listeners");
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); ++i) {
                BaseAbstractService.Requester listener = listeners.get(i);
                Log.d(getClass().getSimpleName(), "Requesting " + listener);
                listener.requestService(service);
            }
            listeners.clear();
            Log.d(getClass().getSimpleName(), "Done requesting listeners");
        }
    }

    @Override
    public void requestService(BaseAbstractService.Requester requester) {
        if (isServiceConnected()) {
            Log.d(getClass().getSimpleName(), "Service already connected. Requesting " + requester);
            // The requester is raw, so a Requester<BaseImageService> given a service of another
            // type fails with a ClassCastException inside its bridge method.
            requester.requestService(service);
        } else {
            synchronized (listeners) {
                Log.d(getClass().getSimpleName(), "Service not connected. Queueing " + requester);
                listeners.add(requester);
            }
        }
    }

    /**
     * Emits the connected service once and completes; each subscription queues a fresh requester,
     * so with the service connected it emits on the subscribing thread, otherwise on the main
     * thread when the connection callback fires.
     */
    public Flowable<? extends BaseAbstractService> getServiceObservable() {
        return Flowable.create(new FlowableOnSubscribe<BaseAbstractService>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<BaseAbstractService> e) throws Exception {
                requestService(new BaseAbstractService.Requester<BaseAbstractService>() {
                    @Override
                    public void requestService(BaseAbstractService service) {
                        e.onNext(service);
                        e.onComplete();
                        Log.d(BaseAbstractActivity.this.TAG, "requestService() called with: service = [" + service + "]");
                    }
                });
            }
        }, BackpressureStrategy.BUFFER);

    }

    @Override
    public boolean hasInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which reads as
        // offline.
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Arguments are set before the replace, the back-stack entry is named after the fragment's
     * class, and any exception during commit is discarded; while paused the call does nothing.
     */
    @Override
    public void changeFragment(Bundle args, BaseAbstractFragment f) {
        if (!isPaused) {
            try {
                if (args != null) {
                    f.setArguments(args);
                }
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction
                        .replace(getFragmentContainer(), f)
                        .addToBackStack(f.getClass().getName())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Id of the view that changeFragment replaces its content in.
     */
    protected abstract int getFragmentContainer();

    @Override
    public void clearCache() {
        try {
            // Trims and then clears Glide's memory cache; failures are ignored so low-memory
            // handling never throws.
            Glide.get(this).trimMemory(TRIM_MEMORY_MODERATE);
            Glide.get(this).clearMemory();
        } catch (Throwable t) {
        }
    }

    @Override
    public void onLowMemory() {
        try {
            super.onLowMemory();
        } catch (Throwable t) {
        }
        clearCache();
        // Logs free heap in kilobytes, e.g. 2097152 bytes free prints 2048.0.
        Log.d(getClass().getSimpleName(), "onLowMemory: " + (Runtime.getRuntime().freeMemory() / 1024f));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are delivered before onResume, so clearing the flag here lets fragment changes
        // made while handling the result go through.
        isPaused = false;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void goBack() {
        if (!isPaused) {
            // Pops the top back-stack entry asynchronously.
            getFragmentManager().popBackStack();
        }
    }

    protected void checkNotDownloaded() {
        // Copied into a new set because the set returned by getStringSet must not be modified; a
        // missing key yields an empty set and no dialog.
        final Set<String> unfinishedPacks = new HashSet<String>(PreferenceManager.getDefaultSharedPreferences(BaseAbstractActivity.this).getStringSet("pref.downloaded.packs", new HashSet<String>()));
        if (!unfinishedPacks.isEmpty()) {

            new MaterialDialog.Builder(BaseAbstractActivity.this)
                    .theme(Theme.LIGHT)
                    .content("Continue download filters?")
                    .contentColorRes(R.color.mpd_text_light)
                    .positiveText("Continue")
                    .negativeText("Cancel")
                    .onNegative((dialog, which) -> dialog.dismiss())
                    .onPositive((dialog, which) -> {
                        // Requesting from the positive button means the download starts only once
                        // the service is bound, possibly much later if this runs in onCreate
                        // before the first bind.
                        requestService(new BaseAbstractService.Requester<BaseImageService>() {
                            @Override
                            public void requestService(BaseImageService service) {
                                List<String> ids = new ArrayList<String>();
                                for (String s : unfinishedPacks) {
                                    ids.add(s);
                                }
                                // Same call as restorePacks except for the false flag and no
                                // listener, so no progress reaches this activity.
                                service.download(BaseAbstractActivity.this, ids, false, Theme.LIGHT, -1, null);
                            }
                        });
                    })
                    .show();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        try {
            // This two-argument overload is called only for persistable activities; its exceptions
            // are dropped.
            super.onSaveInstanceState(outState, outPersistentState);
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onDestroy() {
        if (bindRequested) {
            // bindRequested is never reset, so one successful bind request is enough for the
            // unbind here.
            unbindService(serviceConnection);
        }
        if (gcDisposable != null) {
            gcDisposable.dispose();
        }
        try {
            super.onDestroy();
        } catch (Throwable t) {
        }
    }


    /**
     * *******************************************************************************************
     * RESTORE
     * *******************************************************************************************
     */
    private MaterialDialog progressDialog;

    /**
     * The first call builds and shows the dialog whatever show is; later calls show or cancel that
     * same instance.
     */
    public void showProgress(boolean show) {
        if (progressDialog != null) {
            if (show) {
                progressDialog.show();
            } else {
                progressDialog.cancel();
            }
        } else {
            progressDialog = new MaterialDialog.Builder(this)
                    .content(R.string.restore_dialog_text)
                    .theme(Theme.LIGHT)
                    .contentColorRes(R.color.mpd_text_light)
                    .progress(true, 0)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .progressIndeterminateStyle(false)
                    .show();
        }
    }

    /**
     * Each SKU is mapped through getIds and toList gathers the per-SKU lists, which are flattened
     * into one id list for restorePacks; e.g. SKUs a and b with a giving [1,2] and b giving [3]
     * restore [1,2,3], though the merge order follows completion, and an empty SKU list yields an
     * empty queue.
     */
    public Flowable<String> restore(List<String> sku) {
        return getServiceObservable()
                .flatMap(o -> Flowable.fromCallable(() -> sku).flatMapIterable(strings -> strings).flatMap(((BaseImageService) o)::getIds))
                .toList().toFlowable()
                .flatMap(lists -> {
                    List<String> ids = new ArrayList<>();
                    for (List<String> list : lists) {
                        ids.addAll(list);
                    }
                    // Counts SKU lists, not individual ids.
                    Log.d(TAG, "restore count: " + lists.size());
                    Log.d(TAG, "ID to restore --------------------------");
                    for (String s : ids) {
                        Log.d(TAG, "ID: " + s);
                    }
                    Log.d(TAG, "----------------------------------------");
                    return Flowable.fromCallable(() -> ids);
                })
                .flatMap(this::restorePacks)
                .doOnError(throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * Maps the download callbacks onto the emitter: each finished pack emits its id, finish
     * completes, and an error or cancel fails the flow; single filter downloads are only logged.
     */
    public Flowable<String> restorePacks(List<String> packQueue) {
        return getServiceObservable()
                .flatMap((io.reactivex.functions.Function<Object, Flowable<String>>) o -> Flowable.create(new FlowableOnSubscribe<String>() {
                    @Override
                    public void subscribe(@NonNull FlowableEmitter<String> e) throws Exception {
                        ((BaseImageService) o).download(BaseAbstractActivity.this, packQueue, true, Theme.LIGHT, -1, new BaseImageService.FiltersDownloadListener() {
                            @Override
                            public void onPackDownloaded(String productId) {
                                Log.d(TAG, "onPackDownloaded() called with: productId = [" + productId + "]");
                                e.onNext(productId);
                            }

                            @Override
                            public void onFilterDownloaded(StoreDetailModel model) {
                                Log.d(TAG, "onFilterDownloaded() called with: model = [" + model + "]");
                            }

                            @Override
                            public void onDownloadError(String message) {
                                Log.d(TAG, "onDownloadError() called with: message = [" + message + "]");
                                e.onError(new RuntimeException(message));
                            }

                            @Override
                            public void onDownloadFinish() {
                                Log.d(TAG, "onDownloadFinish() called");
                                e.onComplete();
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling is reported as an error, so subscribers must handle
                                // it in onError rather than onComplete.
                                e.onError(new Exception("Restoring canceled"));
                            }
                        });
                    }
                }, BackpressureStrategy.BUFFER));

    }

    protected abstract void trackPurchase(String sku, float amount);

    protected Intent getPermissionsIntent() {
        // Opens the system details screen for this app, where the user can change its permissions;
        // the data URI has the form package:<name>.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        return intent;
    }

    @Override
    public void showMessage(String message) {
        // Snackbar needs an anchor view; with no root view the message is silently dropped.
        if (getRootView() != null) {
            Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void showMessageWithAction(String message, String action, View.OnClickListener clickListener) {
        if (getRootView() != null) {
            // The action is attached to the same long-lived snackbar, so clicking it runs
            // clickListener and dismisses the bar.
            Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG).setAction(action, clickListener).show();
        }
    }
}
