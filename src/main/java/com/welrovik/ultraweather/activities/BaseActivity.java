/*
 * Base screen that loads its layout in two stages: the empty container comes first, then the
 * subclass layout from getLayoutId is inflated off the main thread into it. Only after that are
 * views bound and onActivityCreated called. onCreate prepares the progress dialog and a
 * connectivity filter. A receiver registered in onResume and removed in onPause reports network
 * changes to onInternetConnectionChanged. Further helpers expose the background service as a
 * Flowable, show snackbars, refresh the home-screen widgets, check location availability and
 * report errors.
 */
package com.welrovik.ultraweather.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.view.AsyncLayoutInflater;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.welrovik.ultralabtools.activity.BaseAbstractActivity;
import com.welrovik.ultralabtools.utils.Utils;
import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.WeatherConstants;
import com.welrovik.ultraweather.WeatherHelpService;
import com.welrovik.ultraweather.views.widget.WeatherWidget;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.security.MessageDigest;

public abstract class BaseActivity extends BaseAbstractActivity implements WeatherConstants {

    protected abstract int getLayoutId();

    @Override
    protected int getActivityId() {
        // Placeholder layout holding the empty_layout container that receives the real layout.
        return R.layout.empty;
    }

    @Override
    protected void onPostCreate(@Nullable final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after super.onPostCreate, so views bound by ButterKnife do not exist yet in
        // onCreate or onPostCreate; subclasses must wait for onActivityCreated.
        inflateLayout(savedInstanceState);
    }

    protected void inflateLayout(@Nullable final Bundle savedInstanceState) {
        final AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(this);
        asyncLayoutInflater.inflate(getLayoutId(), (ViewGroup) findViewById(R.id.empty_layout), (view, resId, parent) -> {
            // The view is attached before binding so ButterKnife can find its children;
            // onActivityCreated comes last so subclasses see bound fields.
            parent.addView(view);
            ButterKnife.bind(this);
            onActivityCreated(savedInstanceState);
        });
    }

    protected abstract void onActivityCreated(Bundle savedInstanceState);

    @Override
    protected abstract View getRootView();

    /**
     * Ignores the intent's contents and recomputes connectivity through hasInternetConnection on
     * each change.
     */
    private BroadcastReceiver networkChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            onInternetConnectionChanged(hasInternetConnection());
        }
    };

    private IntentFilter filter;

    protected abstract void onInternetConnectionChanged(boolean hasInternet);

    protected MaterialDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = getProgressDialog();
        // Built here so it already exists when onResume registers the receiver.
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void showMessageWithAction(String message, String actionName, View.OnClickListener onClickListener) {
        // A null root view, possible before the async layout has been attached, makes this a
        // silent no-op.
        if (getRootView() != null)
            Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG).setAction(actionName, onClickListener).show();
    }

    @Override
    public void showMessage(String message) {
        if (getRootView() != null)
            Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG).show();
    }


    @Override
    protected boolean checkSupportGLES() {
        return true;
    }

    @Override
    protected void checkNotDownloaded() {
    }

    @Override
    public String printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Returns inside the first pass, so only the first signature is hashed. No signatures
            // or any exception yields null. The 20-byte SHA digest encodes to 28 Base64
            // characters, and DEFAULT flags add a trailing newline.
            for (int i = 0; i < info.signatures.length; i++) {
                Signature signature = info.signatures[i];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void trackPurchase(String productId, float price) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; registering again without it would leak the
        // receiver.
        registerReceiver(networkChangeBroadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkChangeBroadcastReceiver);
    }

    @Override
    protected Intent getBackgroundServiceIntent(Activity activity) {
        return new Intent(this, WeatherHelpService.class);
    }


    @Override
    public Flowable<WeatherHelpService> getServiceObservable() {
        // Each subscription asks for the service once, emits it as the single item, then
        // completes. Since only one item is emitted, MISSING backpressure drops nothing.
        return Flowable.create(emitter -> {
            requestService(new WeatherHelpService.WeatherRequester() {
                @Override
                public void requestService(WeatherHelpService service) {
                    emitter.onNext(service);
                    emitter.onComplete();
                }
            });
        }, BackpressureStrategy.MISSING);
    }

    protected MaterialDialog getProgressDialog() {
        MaterialDialog progress = new MaterialDialog.Builder(BaseActivity.this).cancelable(false).canceledOnTouchOutside(false)
                .customView(R.layout.progress_view, false).backgroundColor(Color.WHITE).build();
        // Converts 48 dp to pixels and truncates; at density 2.0 this gives 96, making the dialog
        // window a 96 by 96 pixel square.
        int sizeInDp = (int) Utils.dpToPx(48, this);
        progress.getWindow().setLayout(sizeInDp, sizeInDp);
        return progress;
    }

    public boolean hasGpsConnection() {
        // Both location permissions must be granted; then either the GPS or the network provider
        // being enabled counts as available.
        if (rxPermissions.isGranted(PERMISSIONS_LOCATION[0]) && rxPermissions.isGranted(PERMISSIONS_LOCATION[1])) {
            LocationManager locationManager = (LocationManager)
                    getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(
                    LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(
                    LocationManager.NETWORK_PROVIDER);
        }
        return false;
    }

    protected void updateWidget() {
        // Sends an update broadcast carrying every placed widget id; with no widgets the array is
        // empty and the broadcast is still sent.
        Intent intent = new Intent(this, WeatherWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(getApplication()).
                getAppWidgetIds(new ComponentName(getApplication(), WeatherWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }


    @Override
    protected void handleException(Throwable throwable) {
        // Logs the error remotely before showing a generic message through the snackbar, which is
        // skipped if the root view is null.
        Crashlytics.logException(throwable);
        showMessage("Oops, something went wrong");
    }
}
