/*
 * Keeps the app subscribed to periodic location fixes from the Play services fused location
 * provider. Each fix comes back to this service as a PendingIntent and is handed to the notifier
 * on a new thread. onStartCommand sends start, stop and fix intents into registerForLocation,
 * which connects the shared static GoogleApiClient and then registers, unregisters, or waits for
 * onConnected. The request interval comes from Config, and the foreground/background state saved
 * at registration lets reRegisterIfStateChanged re-request only when that state flips. A second
 * path fetches nearby locations over the network and either installs them as geofences or stores
 * them as a batch serialized to the cache directory, while getLocationUpdate serves a one-off fix
 * that falls back to the last known location.
 */
package com.nortafen.m2m.internal.geofence.locations;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.ExecutorUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.CP_Location;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.Config;
import com.nortafen.m2m.internal.geofence.Util;
import com.nortafen.m2m.internal.geofence.utils.InternalStorageUtility;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.GetLocationsNetTask;
import com.nortafen.m2m.internal.network.OkNetworkTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A started service, never bound, since onBind returns null. Most of its state is static, so it is
 * shared by every service instance and by the static helpers that run without one.
 */
public class LocationFixService extends Service implements GoogleApiClient.ConnectionCallbacks {

  /**
   * getApiClient calls this once the shared client is connected, either at once or later from its
   * onConnected callback.
   */
  static interface GAPIClientListener {
    void onClient(GoogleApiClient client);
  }

  /**
   * Holds the app's visibility at the last successful register, so reRegisterIfStateChanged can
   * tell whether it has changed since.
   */
  enum APP_STATUS {
    FOREGROUND,
    BACKGROUND;
  }


  /**
   * Stored by name in shared preferences, so renaming a constant makes Mode.valueOf in
   * getCurrentMode throw for values already saved.
   */
  enum Mode {
    HIGH_ACCURACY,
    BALANCED;
  }

  /**
   * Also used as the shared preferences file name by the mode and interval accessors, so changing
   * it orphans the stored values.
   */
  private static String LOG_TAG = "inmarket." + LocationFixService.class.getSimpleName();
  /**
   * Built from the canonical class name, like the other actions, so it matches only intents aimed
   * at this class. startService sends this action, stopService sends LOCATION_STOP_SERVICE, and
   * fixes arrive with IM_LFP_ACTION.
   */
  public static final String LOCATION_REQUEST_ACTION =
      LocationFixService.class.getCanonicalName() + ".LOCATION_REQUEST_ACTION";
  public static final String LOCATION_STOP_SERVICE =
      LocationFixService.class.getCanonicalName() + ".LOCATION_STOP_SERVICE";
  public static final String LOCATION_UPDATE_ACTION =
      LocationFixService.class.getCanonicalName() + ".LOCATION_UPDATE_ACTION";
  /**
   * Static, but each constructor replaces it with a new empty list; buildGeofenceList fills it and
   * getGeofencingRequest submits it.
   */
  protected static ArrayList<Geofence> mGeofenceList;
  private static PendingIntent mGeofencePendingIntent;
  /**
   * Shared with getApiClient and the LocationUpdates receiver, and whichever creates it first
   * wins. A client built by getApiClient lacks this service's callbacks, which is why
   * registerForLocation checks and adds them.
   */
  public static GoogleApiClient mGoogleApiClient;
  /**
   * Name of the cache-directory file that holds the serialized lastNetworkRequestedBatch.
   */
  private static String LAST_BATCH_FILE = "IMLocationNotifier.Batch.ser";
  /**
   * Created lazily in onStartCommand and then reused by later service instances; every accepted
   * fix is passed to it.
   */
  private static IMLocationNotifier notifier;
  /**
   * True between a completed register and an unregister made while connected. It blocks duplicate
   * requests and tells initiateLocationsFetch whether the service must be started.
   */
  private static boolean registered = false;
  /**
   * In seconds; requests multiply it by 1000, so 30 becomes a 30000 ms interval. register
   * overwrites it from Config.
   */
  public static int currentSleepInterval = 30; // by deault store the current sleep interval as 30 seconds
  /**
   * Assigned only in initiateLocationsFetch, yet read by updateGeofences, buildGeofenceList and
   * resultCallback, so those depend on a fetch having run first.
   */
  private static Context mContext;
  private static APP_STATUS appStatus;

  /**
   * In-memory copy of the cached batch. It is also the lock that addLocations, purgeLocations,
   * loadLastBatch and the fetch success path hold while they change it and rewrite the file. The
   * 300 only sizes the initial backing array.
   */
  public static ArrayList<IMLocation> lastNetworkRequestedBatch = new ArrayList<>(300);

  public static ArrayList<Geofence> enteredGeofenceList = new ArrayList<>();
  /**
   * Action on the PendingIntent the fused provider fires. register builds that intent without a
   * signature, so onStartCommand lets this action skip validation.
   */
  public static final String IM_LFP_ACTION = LocationFixService.class.getCanonicalName() + ".IM_LFP_ACTION";
  /**
   * One shared instance, so LocationUpdates can unregister the same object that was registered as
   * the receiver.
   */
  private final static LocationUpdates locationUpdatesReceiver = new LocationUpdates();

  /**
   * Runs each time the system creates the service and drops any geofence list built by an earlier
   * instance.
   */
  public LocationFixService() {
    mGeofenceList = new ArrayList<>();
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Does nothing without location permission. Otherwise it sends a signed request intent, and the
   * signature is what lets onStartCommand's validateIntentSignature accept it.
   */
  public static void startService(Context context) {
    if (!M2MBeaconMonitor.checkLocationPermission()) {
      return;
    }
    Intent i = new Intent(context, LocationFixService.class);
    i.setPackage(context.getPackageName());
    i.setAction(LOCATION_REQUEST_ACTION);
    i.putExtra("fromStartService", true);
    Util.addIntentSignature(context, i);
    context.startService(i);
  }

  /**
   * Sends the stop action through startService rather than stopping the service: the service keeps
   * running and only drops its location subscription.
   */
  public static void stopService(Context context) {
    if (!M2MBeaconMonitor.checkLocationPermission()) {
      return;
    }
    Intent i = new Intent(context, LocationFixService.class);
    i.setPackage(context.getPackageName());
    i.setAction(LOCATION_STOP_SERVICE);
    Util.addIntentSignature(context, i);
    context.startService(i);
  }

  private void requestLog(String log) {
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent arrives when the system restarts this sticky service.
    // registerForLocation(null) skips the stop check and simply registers again.
    if (intent == null) {
      requestLog("Start, null intent");
      registerForLocation(intent);
    } else if (intent.getAction() == null ||
        (!intent.getAction().equals(LOCATION_REQUEST_ACTION) && !intent.getAction().equals(IM_LFP_ACTION)) && !intent.getAction().equals(LOCATION_STOP_SERVICE)) {
      // Any action other than request, fix or stop is logged and ignored.
      Log.GEO.d(LOG_TAG, "Wrong action intent");
      requestLog("Start, wrong intent");
    } else {
      // Fix intents from the fused provider carry no signature, so they bypass the check; every
      // other action has to pass it.
      if (Util.validateIntentSignature(this, intent) || intent.getAction().equals(IM_LFP_ACTION)) {
        // Runs for every accepted intent, including each fix. While already registered,
        // register(false) leads to reRegisterIfStateChanged, so each fix also switches the request
        // if the app changed visibility.
        registerForLocation(intent);
        Context context = getApplicationContext();

        if (notifier == null) {
          // Built with the application context and the current instance; because the field is
          // static, later instances keep using this first notifier.
          notifier = new IMLocationNotifier(context, this);
        }

        if (intent.getAction().equals(IM_LFP_ACTION)) {
          Log.GEO.v(LOG_TAG, "LOCATION INTENT");

          requestLog("Location Update");
          try {
            // Only intents that really carry a LocationResult are processed, and only the newest
            // location of the batch is forwarded.
            if (LocationResult.hasResult(intent)) {
              LocationResult locationResult = LocationResult.extractResult(intent);
              final Location location = locationResult.getLastLocation();
              Log.GEO.v(LOG_TAG, "location lat=" + location.getLatitude() + " long=" + location.getLongitude());
              if (location != null) {
                // onStartCommand runs on the main thread, so the notifier call moves to its own
                // thread and the service returns promptly.
                new Thread(new Runnable() {
                  @Override public void run() {
                    Log.GEO.v(LOG_TAG, "calling notifier onLocationChange " + notifier);
                    notifier.onLocationChange(new IMLocation(location));
                  }
                }).start();
              }
            }
          } catch (Exception e) {
            Log.e(LOG_TAG, "Exception extracting location result", e);
          }
        }
      } else {
        Log.GEO.e(LOG_TAG, "Unable to validate intent signature");
        requestLog("Failed to validate intent");
      }
    }
    // START_STICKY lets the system recreate the service after it is killed, delivering the null
    // intent handled at the top.
    return START_STICKY;
  }

  /**
   * Makes sure the shared client exists, carries this service's callbacks and is connecting, then
   * acts on the intent. Because connect() is asynchronous, register(false) does nothing until the
   * client is connected, and onConnected repeats the call.
   */
  public void registerForLocation(Intent i) {
    if (!M2MBeaconMonitor.checkLocationPermission(this)) {
      Log.GEO.d(LOG_TAG, "No Location Permissions, Hence No Intents registered for Location Updates");
      return;
    }
    if (mGoogleApiClient == null) {
      mGoogleApiClient = new GoogleApiClient.Builder(this)
          .addApi(LocationServices.API)
          .addConnectionCallbacks(this)
          .build();
    }
    if (!mGoogleApiClient.isConnectionCallbacksRegistered(this)) {
      mGoogleApiClient.registerConnectionCallbacks(this);
    }

    if (!mGoogleApiClient.isConnected()) {
      mGoogleApiClient.connect();
    }

    if (i != null && i.getAction().equals(LOCATION_STOP_SERVICE)) {
      if (mGoogleApiClient.isConnected()) {
        unregister();
      } else {
        // A stop that arrives while still connecting is remembered here and carried out in
        // onConnected instead of registering.
        unregisterOnConnect = true;
      }
      return;
    }
    register(false);
  }

  /**
   * Per instance and cleared once consumed, so a deferred stop unregisters just once.
   */
  private boolean unregisterOnConnect = false;

  /**
   * Settles whatever registerForLocation could not finish before the connection came up: either
   * the deferred stop or the pending registration.
   */
  @Override
  public void onConnected(Bundle connectionHint) {
    if (unregisterOnConnect) {
      unregisterOnConnect = false;
      unregister();
    } else {
      register(false);
    }
  }

  @Override
  public void onConnectionSuspended(int i) {
  }


  /**
   * Rebuilds an intent matching the one in register (same action, package, class and request code
   * 1), so PendingIntent.getService returns the registered PendingIntent and removeLocationUpdates
   * cancels that subscription. registered is cleared only when the client is connected.
   */
  private void unregister() {
    if (mGoogleApiClient.isConnected()) {
      Intent i = new Intent(IM_LFP_ACTION);
      i.setPackage(getPackageName());
      registered = false;
      Log.GEO.d(LOG_TAG, "unregister with intent " + i.getExtras());
      i.setClass(this, LocationFixService.class);
      PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, i, 0);
      LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, pendingIntent);
    }
  }

  /**
   * Registers for location updates. If already registered, re-registers when the app's
   * foreground/background state has changed.
   *
   * @param fromReRegister true when called from reRegisterIfStateChanged
   */
  private void register(boolean fromReRegister) {
    if (!M2MBeaconMonitor.checkLocationPermission(this)) {
      Log.GEO.d(LOG_TAG, "No Location Permissions, Hence No Intents registered for Location Updates");
      return;
    }
    // Registers only once and only on a connected client; the else branch handles the
    // already-registered and not-connected cases.
    if (!registered && mGoogleApiClient.isConnected()) {
      Context context = getApplicationContext();
      registered = true;

      // Location Pending Intent
      final Intent i = new Intent(IM_LFP_ACTION);
      i.setPackage(context.getPackageName());
      i.setClass(context, LocationFixService.class);
      // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this intent and request code
      // before creating a new one.
      PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(),
          1, i, PendingIntent.FLAG_CANCEL_CURRENT);

      Config config = Config.load(context);

      LocationRequest locationRequest = new LocationRequest();

      // The status saved here is the baseline that reRegisterIfStateChanged compares against.
      appStatus = State.singleton().isForeground(this) ? APP_STATUS.FOREGROUND : APP_STATUS.BACKGROUND;

      // Both branches take the interval from config.sleepSeconds and build the same balanced-power
      // request, with interval and fastest interval equal. For example, sleepSeconds 60 gives
      // 60000 ms for both.
      if (appStatus == APP_STATUS.FOREGROUND) {
        if (config.useGeoFenceApi) {
          currentSleepInterval = config.sleepSeconds;
        } else {
          currentSleepInterval = config.sleepSeconds;
        }
        Log.GEO.d(LOG_TAG, "New sleep interval " + currentSleepInterval);
        appStatus = APP_STATUS.FOREGROUND;
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setInterval(currentSleepInterval * 1000).setFastestInterval(currentSleepInterval * 1000);
        LocationServices.FusedLocationApi
            .requestLocationUpdates(mGoogleApiClient, locationRequest, pendingIntent);
      } else {
        appStatus = APP_STATUS.BACKGROUND;
        if (config.useGeoFenceApi) {
          currentSleepInterval = config.sleepSeconds;
        } else {
          currentSleepInterval = config.sleepSeconds;
        }
        Log.GEO.d(LOG_TAG, "New sleep interval " + currentSleepInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setInterval(currentSleepInterval * 1000).setFastestInterval(currentSleepInterval * 1000);
        LocationServices.FusedLocationApi
            .requestLocationUpdates(mGoogleApiClient, locationRequest, pendingIntent);
      }

      Log.GEO.d(LOG_TAG, "Register with intent " + i.getExtras() + " sleep interval " + currentSleepInterval);
    } else if (!fromReRegister) {
      if (registered) {
        Log.GEO.d(LOG_TAG, "Already Registered, so re-egister");
        reRegisterIfStateChanged();
      } else {
        Log.GEO.d(LOG_TAG, "mGoogleApiClient, is Not connected and no Intents registered for Location Updates");
      }
    }

  }

  /**
   * Compares the current visibility with the status saved at the last register and, only on a
   * change, unregisters and then registers again. If the client is disconnected, unregister leaves
   * registered true and register(true) does nothing, so no switch happens.
   */
  public void reRegisterIfStateChanged() {


    // Still null when register has never completed. It is filled from the current state, so this
    // call sees no change.
    if (appStatus == null) {
      appStatus = State.singleton().isForeground(this) ? APP_STATUS.FOREGROUND : APP_STATUS.BACKGROUND;
    }

    if (State.singleton().isForeground(this)) {
      Log.GEO.d(LOG_TAG, "isForeGround and status = " + appStatus.toString());
      if (appStatus == APP_STATUS.FOREGROUND) {
        Log.GEO.d(LOG_TAG, "Nothing to do, No State Change");
      } else {

        unregister();
        register(true);
      }
    } else {
      Log.GEO.d(LOG_TAG, "background and status = " + appStatus.toString());
      if (appStatus == APP_STATUS.FOREGROUND) {
        unregister();
        register(true);
      } else {
        Log.GEO.d(LOG_TAG, "Nothing to do, No State Change");
      }
    }
  }


  /**
   * A one-shot receiver: it unregisters itself on the first broadcast. On LOCATION_UPDATE_ACTION
   * it requests balanced-power updates at currentSleepInterval with a signed fix intent and
   * request code 1, the same code that register and unregister use.
   */
  public static class LocationUpdates extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // unregisterReceiver throws IllegalArgumentException if this instance was not registered on
      // that context.
      context.unregisterReceiver(locationUpdatesReceiver);
      if (intent.getAction().equalsIgnoreCase(LOCATION_UPDATE_ACTION)) {
        Intent i = new Intent(IM_LFP_ACTION);
        i.setPackage(context.getPackageName());

        Util.addIntentSignature(context, i);
        Log.GEO.d(LOG_TAG, "Register with intent " + i.getExtras());

        Log.GEO.d(LOG_TAG, "current Sleep Interval from StartLocationUpdates " + currentSleepInterval);
        i.setClass(context, LocationFixService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(),
            1, i, 0);

        LocationRequest locationRequest = new LocationRequest().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setInterval(currentSleepInterval * 1000).setFastestInterval(currentSleepInterval * 1000);
        LocationServices.FusedLocationApi
            .requestLocationUpdates(mGoogleApiClient, locationRequest, pendingIntent);
      } else {
        Log.GEO.d(LOG_TAG, "action " + intent.getAction());
      }
    }
  }


  /**
   * Returns the stored location mode, BALANCED if none was stored.
   */
  public static Mode getCurrentMode(Context context) {
    // Mode.valueOf throws IllegalArgumentException if the stored name is no longer a Mode
    // constant.
    SharedPreferences sharedPreferences = context.getSharedPreferences(LOG_TAG , Context.MODE_PRIVATE);
    return Mode.valueOf(sharedPreferences.getString("currentMode", Mode.BALANCED.name()));
  }

  public static void setCurrentMode(Context context, Mode mode) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(LOG_TAG , Context.MODE_PRIVATE);
    sharedPreferences.edit().putString("currentMode", mode.name()).apply();
  }

  public static int getCurrentInterval(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(LOG_TAG , Context.MODE_PRIVATE);
    // Defaults to 300 seconds when nothing is stored, which is separate from the in-memory default
    // of 30 in currentSleepInterval.
    return  sharedPreferences.getInt("currentInterval", 300);

  }

  /**
   * Updates memory at once and preferences asynchronously through apply(). register later
   * overwrites currentSleepInterval from Config, so the new value only affects requests built
   * before that, such as in LocationUpdates.
   */
  public static void setCurrentInterval(Context context, int interval) {
    currentSleepInterval = interval;
    SharedPreferences sharedPreferences = context.getSharedPreferences(LOG_TAG , Context.MODE_PRIVATE);
    sharedPreferences.edit().putInt("currentInterval", interval).apply();
  }

  /**
   * Get Geofence PendingIntent
   */
  private PendingIntent getGeofencePendingIntent(Context context) {
    Log.GEO.d(LOG_TAG, "context is " + this);
    if (mGeofencePendingIntent != null) {
      return mGeofencePendingIntent;
    }
    Intent intent = new Intent(this, LocationStateIntentService.class);

    return PendingIntent.getService(this, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
  }


  /**
   * Build and return a GeofencingRequest
   */
  private static GeofencingRequest getGeofencingRequest() {
    GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
    builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
    builder.addGeofences(mGeofenceList);
    return builder.build();
  }

  /**
   * Removes every fence registered with the geofence PendingIntent; with the client disconnected
   * it only logs. A SecurityException is thrown when location permission is missing.
   */
  public void removeAllGeofences() {
    if (mGoogleApiClient.isConnected()) {
      try {
        LocationServices.GeofencingApi.removeGeofences(
            mGoogleApiClient,
            getGeofencePendingIntent(this)
        ).setResultCallback(resultCallback);
      } catch (SecurityException securityException) {
        logSecurityException(securityException);
      }
    } else {
      Log.GEO.d(LOG_TAG, " Cannot Remove ALl Geofences as  mGoogleApiClient is not connected");
    }
  }

  // Logs the result of geofence add/remove requests
  public ResultCallback<Status> resultCallback = new ResultCallback<Status>() {
    @Override public void onResult(@NonNull Status status) {
      if (status.isSuccess()) {
        Util.toast(mContext, "geofence Added");
        Log.GEO.d(LOG_TAG, "Success on ResultCallback, geofence added");
      } else {
        // Get the status code for the error and log it using a user-friendly message.
        String errorString = Util.getErrorString(mContext, status.getStatusCode());
        Log.GEO.e(LOG_TAG, errorString);
      }
    }
  };

  /**
   * With useGeoFenceApi set, it removes the old fences and adds one per location. Otherwise it
   * empties the stored batch and refills it with one IMLocation per CP_Location. The remove and
   * add calls are both asynchronous on the same client, issued in that order.
   */
  public void updateGeofences(List<CP_Location> top_locations) {


    Config config = Config.load(mContext);
    if (config.useGeoFenceApi) {
      removeAllGeofences();
      buildGeofenceList(top_locations);
      try {
        LocationServices.GeofencingApi.addGeofences(
            mGoogleApiClient,
                   getGeofencingRequest(),
                   getGeofencePendingIntent(this)
        ).setResultCallback(resultCallback); // Result processed in onResult().
        Log.GEO.d(LOG_TAG, "Geofence for  " + mGeofenceList.size() + " created");
      } catch (SecurityException securityException) {
        logSecurityException(securityException);
      }
    } else {
      purgeLocations(mContext);
      ArrayList<IMLocation> newListImLocations = new ArrayList<IMLocation>();
      for (CP_Location location : top_locations) {
        // Each IMLocation carries its CP_Location in serialized form, together with its id.
        IMLocation newLoc = new IMLocation(location.latitude, location.longitude, location.radius, InternalStorageUtility.serializeObject(location));
        newLoc.locationId = location.id;
        newListImLocations.add(newLoc);
      }
      addLocations(mContext, newListImLocations);
    }
  }


  /**
   * Rebuilds mGeofenceList from scratch. A location with radius 0 gets the config.topOppRange
   * fallback passed through Util.convertFeetToMeters and truncated to int. That radius is written
   * back into the CP_Location, so later readers of the list see it.
   */
  private void buildGeofenceList(List<CP_Location> top_locations) {
    mGeofenceList.clear();
    Context context = mContext;
    if (context == null) {
      context = State.singleton().getContext().getApplicationContext();
    }

    Config config = Config.load(mContext);
    for (CP_Location location : top_locations) {
      location.radius = (int) (location.radius == 0 ? Util.convertFeetToMeters(config.topOppRange) : location.radius);
      Log.GEO.d(LOG_TAG,
          "geofence for " + location.name + "latitude " + location.latitude + "longitude " + location.longitude +
              " radius" + location.radius + "location id " + location.id);
      // The request id is the location id, so transitions identify the location. Fences expire
      // after 3600000 ms (one hour), and dwell fires after minDwellTimeForValidEntry seconds,
      // converted to milliseconds.
      mGeofenceList.add(new Geofence.Builder()
          // Set the request ID of the geofence. This is a string to identify this
          // geofence.
          .setRequestId(Long.toString(location.id))

              // Set the circular region of this geofence.
          .setCircularRegion(
              location.latitude,
              location.longitude,
              location.radius
          )

              // Set the expiration duration of the geofence. This geofence gets
              // automatically
              // removed after this period of time.
          .setExpirationDuration(3600000)

              // Set the transition types of interest. Alerts are only generated for these
              // transition. We track entry, exit and dwell transitions.
          .setTransitionTypes(
              Geofence.GEOFENCE_TRANSITION_ENTER |
                  Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL
          )
          .setLoiteringDelay(config.minDwellTimeForValidEntry * 1000)

              // Create the geofence.
          .build());
    }
  }


  /**
   * Logs a Security Exception
   */
  private static void logSecurityException(SecurityException securityException) {
    android.util.Log.e(LOG_TAG, "Invalid location permission. " +
        "You need to use ACCESS_FINE_LOCATION with geofences", securityException);
  }

  /**
   * Loads the cached batch if memory is empty, then merges: an incoming location equal to an
   * existing one replaces it and moves to the end. For example, [A,B] plus [B2,C], where B2 equals
   * B, gives [A,B2,C]. The whole list is then written back to the cache file.
   */
  public static void addLocations(Context context, List<IMLocation> locations) {
    synchronized (lastNetworkRequestedBatch) {
      loadLastBatch(context);
      Iterator<IMLocation> locIter = locations.iterator();
      while (locIter.hasNext()) {
        IMLocation location = locIter.next();
        int idx = lastNetworkRequestedBatch.indexOf(location);
        if (idx != -1) {
          lastNetworkRequestedBatch.remove(idx);
        }
        lastNetworkRequestedBatch.add(location);
      }
      Util.serializeObject(new File(context.getCacheDir(), LAST_BATCH_FILE), lastNetworkRequestedBatch);
    }
  }

  /**
   * Empties the batch in memory and overwrites the cache file with the empty list.
   */
  public static void purgeLocations(Context context) {
    synchronized (lastNetworkRequestedBatch) {
      lastNetworkRequestedBatch.clear();
      Util.serializeObject(new File(context.getCacheDir(), LAST_BATCH_FILE), lastNetworkRequestedBatch);
    }
  }

  /**
   * Reads the file only when the in-memory list is empty, so once filled, memory wins over disk. A
   * missing or non-list file is replaced through purgeLocations. The nested lock on the same
   * object is allowed because Java monitors are reentrant.
   */
  public static void loadLastBatch(Context context) {
    synchronized (lastNetworkRequestedBatch) {
      if (lastNetworkRequestedBatch.size() == 0) {
        Object o = Util.deserializeObject(new File(context.getCacheDir(), LAST_BATCH_FILE));
        if (o != null && o instanceof ArrayList) {
          ArrayList<IMLocation> locs = (ArrayList<IMLocation>) o;
          if (locs != null) {
            lastNetworkRequestedBatch.addAll(locs);
          }
        } else {
          LocationFixService.purgeLocations(context);
        }
      }
    }
  }

  /**
   * Wall-clock time in milliseconds of the last successful fetch; 0 until one succeeds.
   */
  private static long lastSuccessfulLocationsRequest = 0;

  /**
   * Saves the application context for later callbacks and runs GetLocationsNetTask through
   * ExecutorUtil. On success it resets the retry counter to -1, stamps the time and, if locations
   * came back, replaces the batch and refreshes geofences. Last, it starts the service when the
   * user opted into geofencing and no registration is active.
   */
  public void initiateLocationsFetch(Context appContext, IMLocation imLocation) {
    mContext = appContext;

    final GetLocationsNetTask request = new GetLocationsNetTask(imLocation);
    request.setSuccessListener(new OkNetworkTask.SuccessListener() {
      @Override
      public void onSuccess() {
        final Context ctx = mContext;
        if (ctx != null) {

          State.singleton().setGeofence_loc_refresh_retries_current(-1);
          lastSuccessfulLocationsRequest = System.currentTimeMillis();

          if (request.top_locations != null && request.top_locations.size() > 0) {
            ArrayList<IMLocation> broadcastData = new ArrayList<IMLocation>();
            for (CP_Location location : request.top_locations) {
              IMLocation newLoc = new IMLocation(location.latitude, location.longitude, location.radius, InternalStorageUtility.serializeObject(location));
              newLoc.locationId = location.id;
              broadcastData.add(newLoc);
            }

            InternalStorageUtility.serializeObject(broadcastData);

            // Holds the batch lock while replacing and rewriting it, so addLocations and
            // purgeLocations cannot interleave with this.
            synchronized (LocationFixService.lastNetworkRequestedBatch) {
              loadLastBatch(mContext);
              lastNetworkRequestedBatch.clear();
              lastNetworkRequestedBatch.addAll(broadcastData);
              Util.serializeObject(new File(mContext.getCacheDir(), LAST_BATCH_FILE), lastNetworkRequestedBatch);
            }

            // Geofences are refreshed only on a connected client; otherwise they stay as they were
            // until a later successful fetch.
            if (LocationFixService.mGoogleApiClient.isConnected()) {
              updateGeofences(request.top_locations);
            } else {
              Log.GEO.d(LOG_TAG, "Geofence Not updated yet, because mGoogleApiClient is not connected");
            }
          }

          M2MSvcConfig config = M2MSvcConfig.instance(ctx.getApplicationContext());
          if(config.isOptedInForGeofencing() && !LocationFixService.registered) {
            android.util.Log.v(LOG_TAG, ":STARTING LOCATION SERVICE FROM RECEIVER");
            LocationFixService.startService(ctx.getApplicationContext());
          }
        }
      }
    });
    ExecutorUtil.executeTask(request, 0);
  }


  public interface LocationCallback {
   public void onLocation(Location location);
  }

  /**
   * A timeout of 0 returns the last known fix at once, falling back to State's stored location,
   * and the result may be null. Otherwise it asks for up to three high-accuracy fixes and
   * schedules a fallback with the same timeout. For example, with timeout 5, a 20 m fix at 3 s is
   * delivered and the fallback is skipped; if only an 80 m fix arrives, the fallback delivers the
   * last known location.
   */
  public static void getLocationUpdate(Context appContext, final int timeout, LocationCallback callback) {
    Log.v(LOG_TAG, "location update for side service");
    getApiClient(appContext, new GAPIClientListener() {
      @Override
      public void onClient(final GoogleApiClient client) {
        if (timeout == 0) {
          Location loc = LocationServices.FusedLocationApi.getLastLocation(LocationFixService.mGoogleApiClient);
          if (loc == null) {
            loc = State.singleton().getLatestLocation();
          }
          Log.v(LOG_TAG, "location update :Using Last Location");
          callback.onLocation(loc);
        } else {

          Log.v(LOG_TAG, "timeout in Secs: " + timeout);
          final LocationRequest lr = new LocationRequest();
          lr.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
          lr.setFastestInterval(1000l);
          lr.setNumUpdates(3);

          final AtomicBoolean gotLocation = new AtomicBoolean(false);

          final long startLocationRequestTime = System.currentTimeMillis();
          // requestLocationUpdates with a LocationListener delivers on the calling thread's
          // Looper. onClient may run off the main thread, so the request is posted to the main
          // looper.
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              LocationServices.FusedLocationApi.requestLocationUpdates(client,
                  lr, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                      Log.v(LOG_TAG, "location update :onLocationChanged");
                      // Only fixes more accurate than 50 m count. The first such fix stops the
                      // updates and is stored in State, so later getLastLocation fallbacks can use
                      // it.
                      if (location.getAccuracy() < 50) {
                        LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
                        State.singleton().setLatestLocation(location);
                        gotLocation.set(true);
                        Log.PUB_INFO.i("inmarket.M2M", "onLocationChanged:Accuracy is " + location.getAccuracy());
                        // timeout is in seconds, so it is scaled to milliseconds before comparing
                        // with the elapsed time since the request started.
                        if ((System.currentTimeMillis() - startLocationRequestTime) < (timeout * 1000)) {
                          Log.PUB_INFO.i("inmarket.M2M", "callback.onLocation");
                          callback.onLocation(location);
                        }else {
                          Log.PUB_INFO.i("inmarket.M2M", "Fetch Location is taking longer than a second.");
                        }
                      } else {
                        gotLocation.set(false);
                        Log.PUB_INFO.i("inmarket.M2M", "Accuracy is " + location.getAccuracy());
                      }
                    }
                  });
                  ExecutorUtil.executeTask(new Runnable() {
                    @Override
                    public void run() {
                      // Runs after the delay and falls back to the last known location only if no
                      // fix under 50 m has set gotLocation.
                      if (gotLocation.get() == false) {
                        Location loc = LocationServices.FusedLocationApi.getLastLocation(LocationFixService.mGoogleApiClient);
                        if (loc == null) {
                          loc = State.singleton().getLatestLocation();
                        }

                        Log.v(LOG_TAG, "using Last Location, accuracy:" + (loc == null ? null : loc.getAccuracy()));
                        Log.PUB_INFO.i("inmarket.M2M", "Using Last Location with accuacy" + (loc == null ? null : loc.getAccuracy()));
                        callback.onLocation(loc);
                      }else {
                        Log.PUB_INFO.i("inmarket.M2M", "No Callback.Check if we just fired one");
                      }
                    }
                  }, timeout);
            }
          });

        }
      }
    });

  }


  /**
   * Reuses the shared client or builds one without this service's callbacks, then calls the
   * listener at once if connected. Otherwise it registers a callback and connects. Each call made
   * while disconnected adds its own callback, so every waiting listener runs when the connection
   * comes up.
   */
  private static GoogleApiClient getApiClient(Context c, final GAPIClientListener listener) {
    GoogleApiClient client = LocationFixService.mGoogleApiClient;
    if (client == null) {
      client = new GoogleApiClient.Builder(c)
          .addApi(LocationServices.API)
          .build();
      LocationFixService.mGoogleApiClient = client;
    }

    if (!client.isConnected()) {
      client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
          Log.v(LOG_TAG, "GAPI Client Connected");
          listener.onClient(LocationFixService.mGoogleApiClient);
        }

        @Override
        public void onConnectionSuspended(int i) {
          Log.v(LOG_TAG, "GAPI Connection Suspended");
        }
      });

      client.connect();
    } else {
      listener.onClient(client);
    }

    return client;
  }

}
