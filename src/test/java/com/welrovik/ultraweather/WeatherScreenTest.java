package com.welrovik.ultraweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.activeandroid.ActiveAndroid;
import com.welrovik.ultraweather.activities.WeatherActivity;
import com.welrovik.ultraweather.adapters.HourlyForecastAdapter;
import com.welrovik.ultraweather.fragments.WeatherFragment;
import com.welrovik.ultraweather.models.Location;
import com.welrovik.ultraweather.models.WeatherModel;
import com.welrovik.ultraweather.views.widget.WeatherWidget;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import run.WeatherDevice;

@RunWith(RobolectricTestRunner.class)
@Config(application = WeatherDevice.App.class)
public class WeatherScreenTest {

    private Context app;
    private SharedPreferences preferences;

    @BeforeClass
    public static void servers() throws Exception {
        WeatherDevice.startServers();
    }

    @Before
    public void device() {
        // The servers are shared across tests, so a failure status set earlier must not carry
        // over.
        WeatherDevice.weather.failWith = 0;
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static String snackbar(WeatherActivity activity) {
        View text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // This is null while no snackbar is shown, so the waits compare it with equals on the
        // expected text.
        return text == null ? null : WeatherDevice.texts(text);
    }

    @Test
    public void startBootsTheAppAndOpensTheWeatherOfTheDeviceLocation() throws Exception {
        // Waits up to 10 seconds for the start request; after it, the database must be at version
        // 2.
        assertNotNull(WeatherDevice.appdk.await(r -> r.path.equals("/v2/application/start"), 10, TimeUnit.SECONDS));
        assertEquals(2, ActiveAndroid.getDatabase(WeatherModel.class).getVersion());
        WeatherDevice.locateAt(52.52, 13.40);

        WeatherActivity activity = WeatherDevice.open(1).get();

        // Opening the screen switches on prefs.use.native.geo, and the first page is the device
        // location.
        assertTrue(preferences.getBoolean("prefs.use.native.geo", false));
        WeatherModel primary = WeatherDevice.pages(activity).get(0).getWeatherModel();
        assertTrue(primary.isPrimaryLocation());
        assertEquals("Berlin", primary.getLocation().getCity());
    }

    @Test
    public void screenShowsEachLocationInTheChosenUnitsAndTheWidgetFollows() throws Exception {
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidget.class, R.layout.widget_weather);
        // With no primary location yet, the widget shows nothing.
        assertEquals("", WeatherDevice.texts(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget)));
        WeatherDevice.locateAt(52.52, 13.40);
        WeatherDevice.saved("Lisbon", 38.72, -9.14);

        WeatherActivity activity = WeatherDevice.open(2).get();

        List<WeatherFragment> pages = WeatherDevice.pages(activity);
        String berlin = WeatherDevice.screen(pages.get(0));
        String lisbon = WeatherDevice.screen(pages.get(1));
        assertTrue(berlin, berlin.startsWith("Berlin") && berlin.contains(" 64° | Real feel: 62° | Today: 52°/ 68°") && berlin.contains("Partly cloudy"));
        // The hour after now in the location's +01:00 time, wrapping past midnight: at 23:40 this
        // is (23 + 1) % 24 = 0, shown as "00".
        String nextHour = String.format("%02d", (java.time.ZonedDateTime.now(java.time.ZoneOffset.ofHours(1)).getHour() + 1) % 24);
        // A sunrise or sunset entry may sit between Now and the next hour.
        assertTrue(berlin, berlin.matches("(?s).*hourly: Now [0-9]+° [0-9]+% \\| ([0-9:]+ Sun\\w+ \\| )?" + nextHour + " .*") && berlin.contains("6:45 Sunrise") && berlin.contains("19:30 Sunset"));
        assertTrue(berlin, berlin.contains("fallout 0.2 cm, visibility 10 km") && berlin.contains(" 68° 52° | "));
        // Lisbon has no fallout or visibility data, so both are shown as dashes.
        assertTrue(lisbon, lisbon.startsWith("Lisbon") && lisbon.contains(" 77° ") && lisbon.contains("fallout -, visibility -"));
        assertEquals("64° Berlin", WeatherDevice.texts(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget)));

        ImageView background = (ImageView) activity.findViewById(R.id.weather_background);
        // The background follows the current page: partly cloudy for Berlin, then clear once the
        // pager moves to Lisbon.
        assertEquals(R.drawable.background_partlycloudy, shadowOf(background.getDrawable()).getCreatedFromResId());
        ((ViewPager) activity.findViewById(R.id.weather_pager)).setCurrentItem(1);
        assertEquals(R.drawable.background_clear, shadowOf(background.getDrawable()).getCreatedFromResId());

        // Unit codes as these asserts bear them out: temperature 1 is Celsius (64°F is 17.8°C,
        // shown as 18); wind 1 is km/h, 2 is m/s, 3 is knots; pressure 1 is mm, 2 is kPa, 3 is
        // mbar.
        preferences.edit().putInt("prefs.settings.units.temperature", 1).putInt("prefs.settings.units.wind.speed", 2)
                .putInt("prefs.settings.units.pressure", 2).commit();
        // The same fragments are read again, so the new units must show without reopening the
        // screen.
        berlin = WeatherDevice.screen(pages.get(0));
        assertTrue(berlin, berlin.contains(" 18° | Real feel: 17° | Today: 11°/ 20°") && berlin.contains(" 20° 11° | "));
        // 1016 mbar is 101.6 kPa, shown as 101, or 762 mm. 15 km/h is 4.2 m/s, shown as 4, or 8.1
        // knots.
        assertTrue(berlin, berlin.contains("pressure 101 kPa, wind 4 m/s"));
        preferences.edit().putInt("prefs.settings.units.wind.speed", 3).putInt("prefs.settings.units.pressure", 1).commit();
        assertTrue(berlin = WeatherDevice.screen(pages.get(0)), berlin.contains("pressure 762 mm, wind 8 knots"));
        preferences.edit().putInt("prefs.settings.units.wind.speed", 1).putInt("prefs.settings.units.pressure", 3).commit();
        assertTrue(berlin = WeatherDevice.screen(pages.get(0)), berlin.contains("pressure 1016 mbar, wind 15 km/h"));
    }

    @Test
    public void restartShowsSavedWeatherAndTellsOfServerErrorsAndNoNetwork() throws Exception {
        WeatherDevice.locateAt(52.52, 13.40);
        WeatherModel lisbon = WeatherDevice.saved("Lisbon", 38.72, -9.14);
        // The first screen goes through its whole lifecycle, so the next screen must start anew
        // from the saved data.
        WeatherDevice.open(2).pause().stop().destroy();
        int requests = WeatherDevice.weather.received.size();

        // From here every refresh fails with 503. The saved pages must still show, and a snackbar
        // reports the failure.
        WeatherDevice.weather.failWith = 503;
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        WeatherDevice.waitUntil(() -> "Could not update the weather".equals(snackbar(activity)));
        assertTrue(WeatherDevice.weather.received.size() > requests);
        WeatherDevice.waitUntil(() -> WeatherDevice.pages(activity).size() == 2);
        assertTrue(WeatherDevice.screen(WeatherDevice.pages(activity).get(1)).contains(" 77° "));

        // With no active network, the connectivity broadcast must bring up the no-network
        // snackbar, and the Lisbon page must still hold the same saved row.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        WeatherDevice.waitUntil(() -> "No internet connection".equals(snackbar(activity)));
        assertEquals(lisbon.getId(), WeatherDevice.pages(activity).get(1).getWeatherModel().getId());
    }

    @Test
    public void cityTimeIsTheLocationsLocalTime() throws Throwable {
        // Covers whole-hour, half-hour and negative offsets.
        for (String offset : new String[] {"+0100", "+0530", "-0330"}) {
            WeatherModel model = new WeatherModel();
            model.setLocation(new Location(new JSONObject().put("local_offset", offset)));
            java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("HH:mm");
            // The time is read before and after the call, so a minute ticking over in between
            // cannot fail the test.
            String before = java.time.ZonedDateTime.now(java.time.ZoneOffset.of(offset)).format(format);
            String shown = new WeatherFragment().getCityTime(model, true);
            String after = java.time.ZonedDateTime.now(java.time.ZoneOffset.of(offset)).format(format);
            assertTrue(offset + " " + shown, shown.equals(before) || shown.equals(after));
        }
    }

    @Test
    public void hourlyListFollowsTheSettingsAfterAGarbageCollection() {
        HourlyForecastAdapter adapter = new HourlyForecastAdapter(R.layout.item_detail_day, app);
        int[] changes = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // SharedPreferences keeps change listeners only weakly. After these collections, the
        // adapter must still hear both changes, with one onChanged call for each.
        for (int i = 0; i < 3; i++) {
            System.gc();
        }
        preferences.edit().putInt("prefs.settings.units.temperature", 1).commit();
        preferences.edit().putBoolean("prefs.settings.use.24.time.format", false).commit();
        assertEquals(2, changes[0]);
    }

    @Test
    public void deniedLocationShowsTheSavedOnesAndDeletingTheLastEmptiesTheScreen() throws Exception {
        WeatherDevice.saved("Lisbon", 38.72, -9.14);
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        WeatherDevice.waitUntil(() -> activity.getFragmentManager().findFragmentByTag("RxPermissions") != null);
        // -1 is PackageManager.PERMISSION_DENIED for both requested permissions, so only the saved
        // location is left to show.
        activity.getFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(42, new String[2], new int[] {-1, -1});
        WeatherDevice.waitUntil(() -> WeatherDevice.pages(activity).size() == 1 && WeatherDevice.pages(activity).get(0).getWeatherModel().hasData());

        WeatherModel lisbon = WeatherDevice.pages(activity).get(0).getWeatherModel();
        // Deleting the last location must leave no page at all.
        activity.getServiceObservable().subscribe(service -> service.deleteLocation(lisbon));
        WeatherDevice.waitUntil(() -> WeatherDevice.pages(activity).isEmpty());
    }
}
