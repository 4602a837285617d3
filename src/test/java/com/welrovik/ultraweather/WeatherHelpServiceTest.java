package com.welrovik.ultraweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.activeandroid.query.Select;
import com.welrovik.ultraweather.models.Current;
import com.welrovik.ultraweather.models.HourlyForecast;
import com.welrovik.ultraweather.models.WeatherModel;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import run.WeatherDevice;

/**
 * Every test here runs against WeatherDevice's servers, which are started once for the whole
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WeatherDevice.App.class)
public class WeatherHelpServiceTest {

    private WeatherHelpService service;

    @BeforeClass
    public static void servers() throws Exception {
        WeatherDevice.startServers();
    }

    @Before
    public void device() {
        // The servers are static and shared, so an error status left by an earlier test must be
        // cleared first.
        WeatherDevice.weather.failWith = 0;
        service = Robolectric.buildService(WeatherHelpService.class).create().get();
    }

    private List<WeatherModel> weathers(WeatherHelpService service) {
        return service.getWeathersObservable().blockingFirst();
    }

    private static Location at(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    private int requests() {
        return WeatherDevice.weather.received.size();
    }

    @Test
    public void deviceLocationIsFetchedSavedAndLoadedAgainAsPrimary() {
        service.setCurrentLocation(at(38.7, -9.1));
        service.refresh().blockingSubscribe();

        // A second service built from scratch must find this weather through the database, not
        // through the first service's memory.
        WeatherModel restarted = weathers(Robolectric.buildService(WeatherHelpService.class).create().get()).get(0);
        assertTrue(restarted.isPrimaryLocation());
        assertEquals(38.7, restarted.getRequestLat(), 0);
        assertEquals("Lisbon", restarted.getRequestName());
        assertEquals(25.0, restarted.getCurrent().getTempC(), 0);
        assertEquals(24, restarted.getHourlyForecast().size());
        assertEquals(2, restarted.getDayForecast().size());
        // The last request received carries the device's coordinates as given, with no rounding.
        assertTrue(WeatherDevice.weather.received.get(requests() - 1).query.contains("lat=38.7&lng=-9.1"));
    }

    @Test
    public void onlyStaleWeatherIsFetchedAndUpdatesReplaceTheOldForecasts() {
        service.setCurrentLocation(at(52.5, 13.4));
        service.refresh().blockingSubscribe();
        int requests = requests();

        // Weather that is still fresh is not fetched again, so the request count stays the same.
        service.refresh().blockingSubscribe();
        assertEquals(requests, requests());

        // resetTimeStamp makes the weather stale, so exactly one more request follows. Its rows
        // replace the old ones: still one Current row and 24 hourly rows.
        weathers(service).get(0).resetTimeStamp();
        service.refresh().blockingSubscribe();
        assertEquals(requests + 1, requests());
        assertEquals(1, new Select().from(Current.class).execute().size());
        assertEquals(24, new Select().from(HourlyForecast.class).execute().size());
    }

    @Test
    public void serverErrorFailsTheRefreshAndKeepsTheSavedWeather() {
        service.setCurrentLocation(at(52.5, 13.4));
        service.refresh().blockingSubscribe();
        WeatherModel saved = weathers(service).get(0);
        saved.resetTimeStamp();

        WeatherDevice.weather.failWith = 500;
        // Completable.blockingGet returns the error instead of throwing it; null would mean the
        // refresh succeeded.
        Throwable error = service.refresh().ignoreElements().blockingGet();

        assertTrue(String.valueOf(error), error instanceof retrofit2.HttpException);
        // The failed refresh leaves both the model in memory and the 24 stored hourly rows
        // untouched.
        assertEquals(18.0, saved.getCurrent().getTempC(), 0);
        assertEquals(24, new Select().from(HourlyForecast.class).execute().size());
    }
}
