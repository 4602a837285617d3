package com.welrovik.ultraweather;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.preference.PreferenceManager;

import com.activeandroid.query.Select;
import com.welrovik.ultralabtools.services.BaseAbstractService;
import com.welrovik.ultraweather.models.AndroidAddress;
import com.welrovik.ultraweather.models.WeatherModel;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import okhttp3.ResponseBody;
import org.json.JSONObject;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Keeps the saved locations' weather: loaded from the database, fetched from the weather server
 * by each location's coordinates when stale, and saved back.
 */
public class WeatherHelpService extends BaseAbstractService implements WeatherConstants {

    /** Saved weather older than this is fetched again. */
    public static final long STALE_TIME = TimeUnit.MINUTES.toMillis(30);

    public interface WeatherRequester extends Requester<WeatherHelpService> {
    }

    interface WeatherApi {
        @GET("weather")
        Observable<ResponseBody> getWeather(@Query("lat") double lat, @Query("lng") double lng);
    }

    private WeatherApi weatherApi;
    Geocoder geocoder;
    private BehaviorSubject<List<WeatherModel>> weathers;

    @Override
    public void onCreate() {
        super.onCreate();
        // The base URL can be overridden by the system property; every call is subscribed on the
        // io scheduler, so callers need no subscribeOn.
        weatherApi = new Retrofit.Builder()
                .baseUrl(System.getProperty("weather.server", "https://api.ultraweather.example/v1/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(WeatherApi.class);
        geocoder = new Geocoder(this);
        // Loaded in saved order; each model's address is read separately by its id.
        List<WeatherModel> weatherModels = new Select().from(WeatherModel.class).orderBy("locationOrder").execute();
        for (WeatherModel weatherModel : weatherModels) {
            weatherModel.prePopulate();
            weatherModel.setAndroidAddress(new Select().from(AndroidAddress.class).where("WeatherModel = ?", weatherModel.getId()).executeSingle());
        }
        // The list is changed from io threads and the main thread, so it is synchronized and loops
        // lock it. Every onNext re-emits this same instance, so subscribers must copy it before
        // keeping it.
        weathers = BehaviorSubject.createDefault(Collections.synchronizedList(weatherModels));
    }

    /** The saved locations' weather in their order, again after each change. */
    public Observable<List<WeatherModel>> getWeathersObservable() {
        return weathers;
    }

    /** Makes the device's location the primary location; its weather is fetched by the next refresh. */
    public void setCurrentLocation(android.location.Location location) {
        // If several models are marked primary, the last one found is taken.
        List<WeatherModel> weatherModels = weathers.getValue();
        WeatherModel primary = null;
        synchronized (weatherModels) {
            for (WeatherModel weatherModel : weatherModels) {
                if (weatherModel.isPrimaryLocation()) {
                    primary = weatherModel;
                }
            }
        }
        if (primary == null) {
            primary = new WeatherModel();
            primary.setPrimaryLocation(true);
            // A new primary location goes to the front of the list.
            weatherModels.add(0, primary);
        }
        // Exact comparison: only a changed position resets the time stamp, so unchanged
        // coordinates keep their current data.
        if (primary.getRequestLat() != location.getLatitude() || primary.getRequestLng() != location.getLongitude()) {
            primary.setRequestLat(location.getLatitude());
            primary.setRequestLng(location.getLongitude());
            primary.resetTimeStamp();
        }
        weathers.onNext(weatherModels);
    }

    /** Adds the location the geocoder finds by the name after the others and fetches its weather; empty when none is found. */
    public Maybe<WeatherModel> addLocation(String name) {
        return Maybe.<Address>create(emitter -> {
            // Before API 33 the blocking lookup runs, which is why this Maybe is subscribed on io.
            // From API 33 the listener form is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                found(emitter, geocoder.getFromLocationName(name, 1));
                return;
            }
            geocoder.getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    found(emitter, addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    // Listener errors surface as IOException, like the blocking call's failures.
                    emitter.onError(new IOException(errorMessage));
                }
            });
        }).subscribeOn(Schedulers.io()).flatMap(address -> {
            List<WeatherModel> weatherModels = weathers.getValue();
            WeatherModel weatherModel = new WeatherModel();
            weatherModel.setRequestName(name);
            weatherModel.setRequestLat(address.getLatitude());
            weatherModel.setRequestLng(address.getLongitude());
            // One past the highest saved order, or 0 for an empty list; orders 0 and 2 give 3.
            int order = 0;
            synchronized (weatherModels) {
                for (WeatherModel saved : weatherModels) {
                    order = Math.max(order, saved.getLocationOrder() + 1);
                }
            }
            weatherModel.setLocationOrder(order);
            // Saved before the fetch, so the location stays even if the weather request fails.
            weatherModel.save();
            weatherModels.add(weatherModel);
            weathers.onNext(weatherModels);
            return fetch(weatherModel).singleElement();
        });
    }

    /**
     * Only the first match is used; a null or empty result completes the Maybe empty.
     */
    private static void found(MaybeEmitter<Address> emitter, List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            emitter.onComplete();
        } else {
            emitter.onSuccess(addresses.get(0));
        }
    }

    /** Removes the location and its weather from the saved ones. */
    public void deleteLocation(WeatherModel weatherModel) {
        List<WeatherModel> weatherModels = weathers.getValue();
        weatherModels.remove(weatherModel);
        weatherModel.delete();
        weathers.onNext(weatherModels);
    }

    /** Saves the locations in the given order, after the device's own location. */
    public void setLocationOrder(List<WeatherModel> ordered) {
        // Orders restart at 0 for the given list. Models not in it keep their saved order and are
        // sorted by it.
        for (int i = 0; i < ordered.size(); i++) {
            ordered.get(i).setLocationOrder(i);
            ordered.get(i).save();
        }
        List<WeatherModel> weatherModels = weathers.getValue();
        Collections.sort(weatherModels, (first, second) -> Integer.compare(first.getLocationOrder(), second.getLocationOrder()));
        weathers.onNext(weatherModels);
    }

    /** Fetches the weather of each location whose saved data is stale, one after the other. */
    public Observable<WeatherModel> refresh() {
        // Iterates a copy so list changes during the refresh cannot disturb it. concatMap sends
        // one request at a time, in list order. A model stamped 31 minutes ago is fetched, one
        // stamped 29 minutes ago is not, and a zero stamp is always stale.
        return Observable.fromIterable(new ArrayList<>(weathers.getValue()))
                .filter(weatherModel -> System.currentTimeMillis() - weatherModel.getTimeStamp() > STALE_TIME)
                .concatMap(this::fetch);
    }

    private Observable<WeatherModel> fetch(WeatherModel weatherModel) {
        return weatherApi.getWeather(weatherModel.getRequestLat(), weatherModel.getRequestLng())
                .map(body -> {
                    WeatherModel newData = parse(body.string());
                    // Reverse geocoding blocks, but it runs on the io thread that delivered the
                    // response.
                    newData.setAndroidAddress(geocode(weatherModel.getRequestLat(), weatherModel.getRequestLng()));
                    return weatherModel.update(newData);
                })
                .flatMap(WeatherModel::saveAllRx)
                .doOnNext(saved -> weathers.onNext(weathers.getValue()));
    }

    /**
     * Lets the checked JSONException escape without a throws clause; it fails the fetch stream.
     */
    @SneakyThrows
    private static WeatherModel parse(String json) {
        return new WeatherModel(new JSONObject(json));
    }

    private AndroidAddress geocode(double lat, double lng) {
        // Native geocoding is on by default and can be switched off in preferences. It is also
        // skipped when the device has no geocoder. Any of these cases leaves the address null and
        // the weather is still saved.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREFS_USE_NATIVE_GEO, true) || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(this).getFromLocation(lat, lng, 1);
            return addresses == null || addresses.isEmpty() ? null : new AndroidAddress(addresses.get(0));
        } catch (IOException e) {
            return null;
        }
    }
}
