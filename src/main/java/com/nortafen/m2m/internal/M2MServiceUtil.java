/*
 * Static helpers that run the SDK's lifecycle: signing and checking intents with an HMAC, deciding
 * when to initialise, starting or stopping beacon monitoring and location fixes, and passing
 * network results to a registered listener. Initialisation flows from initialise or onForeground
 * into the synchronized _initialise. That method either calls doInit, which resolves a device id
 * on a background task and then posts a publisher init network task, or goes straight to
 * updateServiceState. postInit and postInitFailure clear isInitActive and run updateServiceState
 * again. All shared state is static: the init-in-progress flag, a retry counter and a weak
 * reference to the listener, which several public entry points overwrite.
 */
package com.nortafen.m2m.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.M2MListener;
import com.nortafen.m2m.M2MListenerInterface;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.Util;
import com.nortafen.m2m.internal.geofence.locations.LocationFixService;
import com.nortafen.m2m.internal.geofence.utils.M2MError;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.AdvertiserDecisionNetTask;
import com.nortafen.m2m.internal.network.CheckInNetTask;
import com.nortafen.m2m.internal.network.DeviceLogEntryNetTask;
import com.nortafen.m2m.internal.network.GetCheckInLocationNetTask;
import com.nortafen.m2m.internal.network.OkNetworkTask;
import com.nortafen.m2m.internal.network.PublisherInitNetTask;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.service.MonitorState;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds static members only; the private constructor below stops it from being instantiated.
 */
public final class M2MServiceUtil {

    public static final String TAG = "vendorsdk." + M2MServiceUtil.class.getSimpleName();
    /**
     * Set by doInit before the background work starts, and cleared only by postInit or
     * postInitFailure; while it is true, _initialise will not start another init, even when
     * forced. Being volatile, a write on one thread is seen by readers on other threads.
     */
    public static volatile boolean isInitActive = false;
    /**
     * A weak reference, so the SDK does not keep the host's listener alive; it is null until a
     * listener is registered, so readers must check both the reference and get() before calling
     * it.
     */
    private static WeakReference<M2MListenerInterface> adStatusListener = null;
    private static final IBeaconConsumerService.AlarmManagerSchedulerAndReceiver alarmReceiver = new IBeaconConsumerService.AlarmManagerSchedulerAndReceiver();
    /**
     * Reset to 0 after a successful init or when an advertising id is found, and increased by one
     * on each failed init.
     */
    private static int numberOfRetries = 0;
    public static final String TAG_HPM = TAG + "-HPM";


    public static WeakReference<M2MListenerInterface> getAdStatusListener()
    {
        return adStatusListener;
    }
    /**
     * Replaces the shared reference; passing null makes every later notification in this class
     * skip the listener.
     */
    public static void setAdStatusListener(WeakReference<M2MListenerInterface> _adStatusListener)
    {
        M2MServiceUtil.adStatusListener = _adStatusListener;
    }


    private M2MServiceUtil() {
    }

    /**
     * Recomputes HMAC-SHA1 over the "m2m.sign.uuid" extra with the configured notification secret,
     * then compares it with the "m2m.sign.hmac" extra written by addIntentSignature. A missing
     * uuid is hashed as the text "null", which matches how hash_hmac treats null data.
     */
    public static boolean validateIntentSignature(Context context, Intent intent)
    {
        M2MSvcConfig config = M2MSvcConfig.instance(context);

        String uuid = intent.getStringExtra("m2m.sign.uuid");
        String hmac = intent.getStringExtra("m2m.sign.hmac");
        String ourCopy =  hash_hmac("HmacSHA1", uuid, config.getNotificationSecret());

        // The empty check rejects a failed HMAC computation, and the null check must come before
        // getBytes. MessageDigest.isEqual compares the whole byte arrays, so the time it takes
        // does not show where the first mismatch is.
        return !ourCopy.isEmpty() && hmac != null && MessageDigest.isEqual(ourCopy.getBytes(), hmac.getBytes());
    }

    /**
     * Each call signs a fresh random UUID, so every signed intent carries its own nonce together
     * with the hex HMAC of that nonce.
     */
    public static void addIntentSignature(Context context, Intent intent)
    {
        M2MSvcConfig config = M2MSvcConfig.instance(context);

        String uuid = UUID.randomUUID().toString();
        String hmac = hash_hmac("HmacSHA1", uuid, config.getNotificationSecret());

        intent.putExtra("m2m.sign.uuid", uuid);
        intent.putExtra("m2m.sign.hmac", hmac);
    }

    /**
     * Returns the MAC as lowercase hex, two characters per byte, so HmacSHA1's 20-byte output
     * becomes 40 characters. Key and data use the platform default charset. Any exception, such as
     * an unknown algorithm or a null key, is logged and yields an empty string, which callers must
     * treat as failure.
     */
    private static String hash_hmac(String algorithm, String data, String key) {
        String result = "";

        try {
            // Build the signing key from the raw key bytes
            Mac mac = Mac.getInstance(algorithm);
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), algorithm);
            mac.init(signingKey );

            // Compute the hmac on input data bytes
            byte[] rawBytes = mac.doFinal(data == null ? "null".getBytes() : data.getBytes());

            // Convert raw bytes to Hex
            StringBuilder sb = new StringBuilder(rawBytes.length * 2);
            for (byte b : rawBytes) {
                // Mask with 0xFF to get the unsigned byte value
                String hex = Integer.toHexString(0xFF & b);

                if (hex.length() == 1) {
                    // Pad single-digit values with a leading zero
                    sb.append('0');
                }

                sb.append(hex);
            }
            result = sb.toString();
        } catch(Exception e) {
            android.util.Log.v(TAG, "Exception [" + e.getMessage() + "]", e);
        }

        return result;
    }


    /**
     * Does nothing without location permission. Otherwise it clears a leftover notification, marks
     * the app as foreground and runs the unforced init check on the calling thread. It then either
     * shows a pending interstitial or runs the deferred action handlers.
     */
    public static void onForeground(final Context applicationContext) {
        if (!M2MBeaconMonitor.checkLocationPermission()) {
            return;
        }
        if("PROD".equalsIgnoreCase("QA")){
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(State.singleton().getContext());
            String host = sharedPref.getString("host", "m2m-api.vendorsdk.example");
            String m2mUrl = "https://" + host;
            Util.toast(applicationContext, "m2mUrl:" + m2mUrl);

        }
        // Just removing the geofence notification, if any, which might still exist.
        UiUtil.dismissNotification(applicationContext, 323000002);

        Log.v(TAG, "entering onForeground()");
        // The background work and the interstitial below use this application context, not the
        // Context passed in.
        final Context context = applicationContext.getApplicationContext(); // Just in case a retainer of this class keeps the applicationContext alive
        State.singleton().setForeground(applicationContext, true);
        // Called directly rather than through initialise, so the wait for the class lock and the
        // interval check happen on the caller's thread; doInit itself returns as soon as its
        // AsyncTask has started.
        _initialise(applicationContext, false);
        final DisplayInterstitialActionHandler interstitialActionHandler = State.singleton().getInterstitialActionHandler();

        if(interstitialActionHandler  == null) {
            // No pending interstitial: run any deferred action handlers in the background instead.
            Log.v(TAG,"No interstitial page, instead executing the deferred actions");
            // Deferred handlers are run synchronously inside a task on the executor, so the
            // foreground caller does not wait for them.
            ExecutorUtil.executeTask(new Runnable() {
                public void run() {
                    try {
                        ExecutorUtil.executeDeferredActionHandlersSynchronous(context);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "InterruptedException waiting for \"deferred\" ActionHandler objects to execute.", e);
                    }

                }
            });
            
        } else {
            Log.v(TAG,"Attempting to launch interstitial page");

            // Interstitial might still be there.  If so, then we want to launch it.
            State.singleton().setInterstitialActionHandler(null);
            ActionHandlerContext ahContext = new ActionHandlerContext();
            ahContext.androidContext(context);
            interstitialActionHandler.setContext(ahContext).run();
        }
    }


    /**
     * Prefers the Google advertising id, lowercased and tagged "ANDROID_ADID". If there is none,
     * it falls back to Settings.Secure.ANDROID_ID tagged "ANDROID_ID". Both are stored in State
     * and also returned. The retry counter is reset only when the advertising id is found.
     */
    private static String determineUuid(Context context) {

        String udid = getAdvertisingId(context);
        if ( udid != null ) {
        	M2MServiceUtil.numberOfRetries = 0;
        	udid = udid.toLowerCase();
        	State.singleton().setDeviceUuid("ANDROID_ADID", udid);
        } else {
        	udid = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        	State.singleton().setDeviceUuid("ANDROID_ID", udid);
        }

        return udid;
    }
    
    
    /**
     * Returns null when Play services reports anything other than SUCCESS, when the lookup throws
     * one of the three caught exceptions, or when no info comes back. The limit-ad-tracking flag
     * is recorded in State only when info is obtained.
     */
    private static String getAdvertisingId(Context context) {
    	String udid = null;

    	GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
    	int result = googleAPI.isGooglePlayServicesAvailable(context);
    	
    	if ( result == ConnectionResult.SUCCESS) {
    		try {
    			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
    			if ( adInfo != null ) {
    				State.singleton().setLimitAdTracking(adInfo.isLimitAdTrackingEnabled());
    				udid = adInfo.getId();
    			}
    		} catch (IOException e) {
                // Unrecoverable error connecting to Google Play services; no advertising id.
	        } catch (GooglePlayServicesRepairableException e) {
	            // No advertising id available.
	        } catch (GooglePlayServicesNotAvailableException e) {
	            // No advertising id available.
	    	}
    	}
    	return udid;
    }

    /**
     * Does nothing without location permission or when the config says the service should not
     * start. The location fix service is started whatever the Bluetooth check returns; only the
     * beacon service depends on it.
     */
    public static void updateServiceState(Context context) {
        if (!M2MBeaconMonitor.checkLocationPermission()) return;

        final M2MSvcConfig config = M2MSvcConfig.instance(context);
        if (!config.shouldStart()) {
            return;
        }

        M2MUtil ibu = new M2MUtil(context);

        // Config gives seconds; for example 30 becomes 30000 ms. The 1000L keeps the
        // multiplication in long arithmetic, so large values do not overflow int.
        MonitorState.INSIDE_EXPIRATION_MILLIS = config.getMonitorExpireSeconds() * 1000L;
        Log.d(TAG, String.format(Locale.US, "onInitSuccess() - INSIDE_EXPIRATION_MILLIS=%d",  MonitorState.INSIDE_EXPIRATION_MILLIS));

        // Any result other than TRUE leaves the beacon service as it is, neither started nor
        // stopped.
        if(ibu.verifyBluetooth()== Boolean.TRUE){
            if (config.monitorInForeground()) {
                startIBeaconService(context.getApplicationContext());
            } else {
                stopIBeaconService(context.getApplicationContext());
            }
        }

        Log.v(TAG, "START LOCATION FIX SERVICE FROM UPDATE");
        LocationFixService.startService(context.getApplicationContext());
    }

    /**
     * Parses the "message" extra as JSON. A full "impression" object is acted on at once; if only
     * "impression_id" is present, a decision request is queued instead. "impression" wins when
     * both keys appear. The result is true only when one of the two branches completes; any
     * Throwable, such as from malformed JSON, is logged and leaves it false.
     */
    public static boolean handlePushMessage(Intent intent) {

        boolean handled = false;

            final String message = intent.getStringExtra("message");
            try {
                JSONObject jsonMessage = new JSONObject(message);

                    if (jsonMessage.has("impression")) {
                        // Got push payload
                        //Processing and sending events

                        final JSONObject impression = jsonMessage.getJSONObject("impression");
                        Log.i(TAG_HPM, String.format("handlePushMessage() - entering with full impression: %s", impression.toString()));

                        OkNetworkTask.handleActionsInJson(impression);

                        handled = true;
                    }
                    else if (jsonMessage.has("impression_id")) {
                        // Got push payload with only an impression id; fetch the decision

                        final String impression_id = jsonMessage.getString("impression_id");
                        Log.i(TAG_HPM, String.format("handlePushMessage() - entering with impression_id: %s", impression_id));

                        final AdvertiserDecisionNetTask request = new AdvertiserDecisionNetTask();
                        // Each of the three flags below is derived from current State: a stored
                        // publisher link, a stored publisher notification title, and the ad-notify
                        // setting.
                        request.publisherLink = State.singleton().getPublisherLink() != null;
                        request.publisherPush = State.singleton().getPublisherNotifyTitle() != null;
                        request.advertiserPush = State.singleton().isAdNotify();
                        request.impressionId = impression_id;
                        ExecutorUtil.executeTask(request,0);

                        handled = true;
                    }
            } catch (Throwable ex) {
                Log.v(TAG_HPM, "exception " + ex.getLocalizedMessage());
            }

        return handled;
    }

    /**
     * A second call restarts monitoring on the running service instead of starting it again.
     */
    private static void startIBeaconService(final Context context) {
        if (!isServiceStarted()) {
            IBeaconConsumerService.startService(context.getApplicationContext());
        } else {
            IBeaconConsumerService.reStartMonitoring(context.getApplicationContext());
        }

    }
    
    /**
     * Stops the service only when its state reports it as started; otherwise the call does
     * nothing.
     */
    public static void stopIBeaconService(final Context context) {
        if (isServiceStarted()){
            IBeaconConsumerService.stopService(context.getApplicationContext());
        }
    }

    private static boolean isServiceStarted() {
        // The state is used without a null check, so getState must always return a value.
        final IBeaconConsumerService.State state =  IBeaconConsumerService.getState();
        Log.d("vendorsdk." + IBeaconConsumerService.class.getSimpleName(), "Current State is " + state);
        return state.isStarted();
    }


    /**
     * Runs initialisation on a background executor.
     */
    public static void initialise(final Context context, final boolean forceInitFlag) {
        // Returns at once; any exception from the init path is caught and logged by
        // initialiseInBackground on the executor thread.
        ExecutorUtil.executeTask(new Runnable() {
            @Override
            public void run() {
                initialiseInBackground(context, forceInitFlag);
            }
        });
    }

    /**
     * Package-private. It catches every Exception, so a failure in init or in updateServiceState
     * is only logged and does not reach the executor.
     */
    static void initialiseInBackground(Context applicationContext, boolean forceInitFlag) {
        try {
            _initialise(applicationContext, forceInitFlag);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Synchronized on the class, and doInit sets isInitActive before this method returns, so two
     * concurrent callers cannot both start an init. The force flag skips only the interval check:
     * with forceInitFlag true and an init already active, the else branch runs updateServiceState
     * instead.
     */
    private static synchronized void _initialise(Context applicationContext, boolean forceInitFlag) {
        boolean doInit;

        //Now call the init server call after given time interval only
        if (forceInitFlag || State.isInitIntervalExpired(applicationContext)) {
            doInit = true;
        } else {
            doInit = false;
        }

        Log.v(TAG, "isInitActive " + String.valueOf(isInitActive));
        if (doInit && !isInitActive) {
            Log.d(M2MServiceUtil.class.getCanonicalName(), "DO init, forceInitFlag"+forceInitFlag);
            doInit(applicationContext);
        } else {
            Log.v(TAG, "DO NOT INIT");
            Log.d(M2MServiceUtil.class.getCanonicalName(), "No init, init time interval not expired");
            updateServiceState(applicationContext.getApplicationContext());
        }
    }


    /**
     * Public, so a direct call skips both the interval check and the isInitActive check done in
     * _initialise. Nothing in this method clears the flag; only postInit and postInitFailure do.
     */
    public static void doInit(final Context context) {
        Log.v(TAG, "DO INIT");
        isInitActive = true;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // determineUuid stores the id in State before onPostExecute runs, so the id is
                // already in place when the init task is built.
                determineUuid(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void p) {
                // onPostExecute runs on the main thread; it only copies config values into the
                // init task and hands that task to the executor.
                final M2MSvcConfig config = M2MSvcConfig.instance(context);
                PublisherInitNetTask params = new PublisherInitNetTask(context);
                params.publisherId = config.getPublisherId();
                params.publisherUserId = config.getPublisherUserId();
                params.enablePushMessage = config.isOptedInForPush();
                params.demoModeOn = config.isDemoModeOn();
                params.geofencingEnabled = config.isOptedInForGeofencing();
                params.stopped = config.isStopped();
                ExecutorUtil.executeTask(params);

            }
        }.execute();


    }

    /**
     * Called when init succeeds: it resets the retry counter, clears isInitActive so later init
     * checks can run, applies the new config through updateServiceState, and tells the listener
     * that the service started.
     */
    public static void postInit(final Context context) {
        Log.PUB_INFO.i("vendorsdk.M2M","M2MSDK "+ M2MBeaconMonitor.getVersion()+" initialised with PublisherId "+M2MSvcConfig.instance(context).getPublisherId());

        //Reset retries count
        M2MServiceUtil.numberOfRetries = 0;
        isInitActive = false;

        updateServiceState(context.getApplicationContext());

        if (adStatusListener != null && adStatusListener.get() != null) {
            adStatusListener.get().onStartM2MService();
        }
    }

    
    /** Counts the failed attempt, updates the service state
     *  and notifies the listener.
     * @param context
     */
    
    public static void postInitFailure(final Context context) {
        //Incrementing the retries count
        M2MServiceUtil.numberOfRetries = numberOfRetries + 1;
        isInitActive = false;

        updateServiceState(context.getApplicationContext());

        if (adStatusListener != null && adStatusListener.get() != null) {
            adStatusListener.get().onStartM2MService();
        }
     }

    /**
     * Registers the listener and reports missing Google Play Services or BLE to it.
     *
     * @param context the context (cannot be null)
     */
    public static void startM2MService(final Context context,M2MListenerInterface _adStatusListener) {

        // A null listener leaves any previously stored reference in place instead of clearing it.
        if(_adStatusListener == null) {
            Log.e(TAG,"M2MListener is null, No Events from the M2M-SDK will be generated");
        } else {
            adStatusListener = new WeakReference<>(_adStatusListener);
        }
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);

        // A missing Play Services only logs and reports error -2 to the listener; the method
        // carries on to the Bluetooth check.
        if (result != ConnectionResult.SUCCESS) {

                Log.w(TAG,"VendorSDK Mobile-to-Mortar unable to start any geofencing services because Google Play Services is not available.  Reason: \"" + googleAPI.getErrorString(result) + "\"");
        if(adStatusListener != null && adStatusListener.get() != null) {
            M2MError error = new M2MError(-2, "GOOGLE PLAY SERVICES UNAVAILABLE");
            Log.PUB_INFO.i("vendorsdk.M2M","Error:"+ error.toJson().toString());
            adStatusListener.get().onError(error.toJson());
        }
        }
        M2MUtil ibu = new M2MUtil(context);

        // This check runs whatever the Play Services result was, so a listener can receive two
        // onError calls, -2 and then -3, from one call.
        if(ibu.verifyBluetooth()!= Boolean.TRUE){
            String error = "VendorSDK Mobile-to-Mortar unable to start any iBeacon monitoring services because BluetoothLE is unavailable";
            Log.e(TAG,error);

            if(adStatusListener != null && adStatusListener.get() != null) {
                M2MError m2MError = new M2MError(-3, "BLE is Unavailable");
                Log.PUB_INFO.i("vendorsdk.M2M","Error:"+ m2MError.toJson().toString());
                adStatusListener.get().onError(m2MError.toJson());
            }
        }

    }

    /*Send log out to the server*/
    public static void sendDeviceLogEntry(final Context context, final String type, final String data) {
        // Sends with flags set to 0.
        sendDeviceLogEntry(context, type, data, 0);
    }

    /**
     * Sends nothing unless debug logging is enabled in the config. Of the listed types, only the
     * three geo event types are sent; every other type, listed or not, is logged and dropped.
     */
    public static void sendDeviceLogEntry(final Context context, final String type, final String data, final int flags) {
        Context appContext = context.getApplicationContext();
        M2MSvcConfig config = M2MSvcConfig.instance(appContext);
        if (!config.isEnableDebugLog()) {
            return;
        }
        switch (type) {
            case "ble":
            case "region-entry":
            case "region-exit":
            case "feral-beacons-seen":
                Log.v(TAG, "Not sending sendDeviceLogEntry for " + type);
                break;
            case "geo-region-entry":
            case "geo-region-exit":
            case "geo-dwell":
                // Fire and forget on a plain thread; no reply is needed.
                final DeviceLogEntryNetTask req = new DeviceLogEntryNetTask();
                req.data = data;
                req.type = type;
                req.flags = flags;
                // Each entry gets its own new thread rather than the executor; catching Throwable
                // keeps a failing request from ending the process with an uncaught exception.
                new Thread() {
                    public void run() {
                        try {
                            req.run();
                        } catch (Throwable t) {
                            Log.e("sendDeviceLogEntry", "M2M Task Uncaught exception", t);
                        }
                    }
                } .start();
                break;
            default:
                Log.v(TAG, "Not sending sendDeviceLogEntry for " + type);
                break;
        }
    }

    /**
     * Needs the context stored in State; without it the listener gets error -5. A non-null
     * listener also replaces the shared adStatusListener. The network request runs only after a
     * location fix arrives within the configured timeout.
     */
    public static void getAvailableCheckinLocations(final M2MListener m2mListener) {
        final Context context = State.singleton().getContext();

        if(m2mListener != null ) {
            adStatusListener = new WeakReference<>(m2mListener);
        }

        if (context != null)  {
            final M2MSvcConfig config = M2MSvcConfig.instance(context.getApplicationContext());


            final GetCheckInLocationNetTask getCheckInLocationNetTask = new GetCheckInLocationNetTask();

            LocationFixService.getLocationUpdate(context.getApplicationContext(), config.getRefreshLocationTimeout(), new LocationFixService.LocationCallback() {
                @Override
                public void onLocation(Location location) {
                    getCheckInLocationNetTask.location = location;
                    getCheckInLocationNetTask.setSuccessListener(new OkNetworkTask.SuccessListener() {
                        public void onSuccess() {
                            JSONObject resultJson = new JSONObject();
                            // A response without "data" becomes error -300 for the listener. An
                            // object value is passed on without its "actions"; any other value is
                            // passed on as it is.
                            if (getCheckInLocationNetTask.responseJson.has("data")) {
                                try {
                                    if(getCheckInLocationNetTask.responseJson.get("data") instanceof JSONObject) {
                                        JSONObject dataJson = (JSONObject) getCheckInLocationNetTask.responseJson.get("data");
                                        // remove changes the response object held by the task
                                        // itself, not a copy.
                                        dataJson.remove("actions");
                                        resultJson.put("data", dataJson);
                                    } else {
                                        resultJson.put("data", getCheckInLocationNetTask.responseJson.get("data"));
                                    }

                                } catch (JSONException e) {
                                    M2MError error = new M2MError(-300, "M2M Server has responded with improper JSON");
                                    error.toJson();
                                    e.printStackTrace();
                                    return;
                                }

                                m2mListener.onAvailableOpps(resultJson);
                            } else {
                                M2MError m2mError = new M2MError(-300, "M2M Server has responded with improper JSON");

                                Log.PUB_INFO.e("vendorsdk.M2M","Error:"+ m2mError.toJson().toString());
                                m2mListener.onError(m2mError.toJson());
                            }


                        }

                    });
                    getCheckInLocationNetTask.setErrorListener(new OkNetworkTask.ErrorListener() {

                        @Override
                        public void onError(M2MError error) {
                            Log.PUB_INFO.e("vendorsdk.M2M","Error:"+error.toJson().toString());
                            m2mListener.onError(error.toJson());

                        }
                    });
                    ExecutorUtil.executeTask(getCheckInLocationNetTask);
                }
            });
        } else {
            notInitialized(m2mListener);
        }
    }

    /**
     * Builds error -5 and logs it; the listener is optional here and is skipped when null.
     */
    private static void notInitialized(M2MListener m2mListener) {
        M2MError error = new M2MError(-5, "M2M SDK is not Initialized");

        Log.PUB_INFO.e("vendorsdk.M2M","Error:"+error.toJson().toString());
        if (m2mListener != null) {
            m2mListener.onError(error.toJson());
        }
    }

    /**
     * Checks the stored context first, then follows the same pattern as
     * getAvailableCheckinLocations: wait for a location fix, then run the check-in task with the
     * given place id.
     */
    public static void manualCheckin(final String placeId,final M2MListener m2mListener) {
        final Context context = State.singleton().getContext();
        if (context == null) {
            notInitialized(m2mListener);
            return;
        }
        final M2MSvcConfig config = M2MSvcConfig.instance(context.getApplicationContext());

        if(m2mListener != null ) {
            adStatusListener = new WeakReference<>(m2mListener);
        }

        final CheckInNetTask checkInNetTask = new CheckInNetTask(m2mListener);
        LocationFixService.getLocationUpdate(context.getApplicationContext(), config.getRefreshLocationTimeout(), new LocationFixService.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                checkInNetTask.location = location;
                checkInNetTask.placeId = placeId;
                checkInNetTask.setSuccessListener(new OkNetworkTask.SuccessListener() {
                    @Override
                    public void onSuccess() {
                    // A negative status result becomes an error whose code and message come from
                    // the server status.
                    if(checkInNetTask.status.result < 0) {
                            M2MError error = new M2MError(checkInNetTask.status.result, checkInNetTask.status.message);
                            Log.PUB_INFO.e("vendorsdk.M2M","Error:" + error.toJson().toString());
                            m2mListener.onError(error.toJson());
                    } else {
                        JSONObject data = checkInNetTask.responseJson.optJSONObject("data");
                        if (data != null && data.has("actions")) {
                            JSONArray actions = data.optJSONArray("actions");
                            if (actions != null) {
                                int length = actions.length();
                                boolean isAdAvailable = false;
                                // The scan stops at the first "queue_interstitial" entry that has
                                // an "ads" array, even an empty one. For example, with actions
                                // [{type queue_interstitial, ads []}, {type queue_interstitial,
                                // ads [x]}] it stops at the first entry, isAdAvailable stays
                                // false, and engagementNotAvailable is called.
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObject = actions.optJSONObject(i);
                                    if (jsonObject != null) {
                                        String type = jsonObject.optString("type");
                                        // The type match ignores case, so "QUEUE_INTERSTITIAL"
                                        // also counts.
                                        if (type != null && type.equalsIgnoreCase("queue_interstitial")) {
                                            JSONArray array = jsonObject.optJSONArray("ads");
                                            if (array != null) {
                                                if (array.length() > 0) {
                                                    isAdAvailable = true;
                                                }
                                                break;
                                            }

                                        }
                                    }
                                }
                                // This callback runs only when "data" has an "actions" array; if
                                // either is missing, the listener hears nothing on success.
                                if (!isAdAvailable) {
                                    m2mListener.engagementNotAvailable();
                                }
                            }
                        }

                    }
                    }
                });
                checkInNetTask.setErrorListener(new OkNetworkTask.ErrorListener() {

                    @Override
                    public void onError(M2MError error) {
                        JSONObject errorJson = error.toJson();
                        Log.PUB_INFO.e("vendorsdk.M2M","onError For Checkin:"+error.toJson().toString());
                        if (adStatusListener != null && adStatusListener.get() != null) {
                            adStatusListener.get().onError(errorJson);
                        }
                    }
                });
                ExecutorUtil.executeTask(checkInNetTask);
            }
        });
    }

    /**
     * Posts to the main looper, so onDetection always runs on the UI thread. The listener is
     * looked up when the runnable runs, not when it is posted, so a listener that is replaced or
     * collected in between decides the outcome.
     */
    public static void notifyAMIBeacon(final JSONObject action) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            public void run() {
                M2MListenerInterface delegate = null;
                WeakReference<M2MListenerInterface> delegateWRef = getAdStatusListener();
                if (delegateWRef != null) {
                    delegate = delegateWRef.get();
                }
                Log.d( "vendorsdk.M2M","Notifying delegate of beacon! "+delegate);
                if ( delegate != null ) {
                    delegate.onDetection(action);
                    Log.d( "vendorsdk.M2M","Notified delegate of beacon!");
                } else {
                    Log.d( "vendorsdk.M2M","No delegate to notify!");
                }
            }
        };
        handler.post(r);

    }
}
