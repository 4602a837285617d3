package run;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.activities.WeatherActivity;
import com.welrovik.ultraweather.app.WeatherApp;
import com.activeandroid.query.Select;
import com.welrovik.ultraweather.fragments.WeatherFragment;
import com.welrovik.ultraweather.models.WeatherModel;
import com.welrovik.ultraweather.views.WidgetView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.AppdkServer;
import stubs.server.AreaMetricsServer;
import stubs.server.InMarketServer;
import stubs.server.WeatherServer;

/**
 * The device the app runs on here (for the start run and the tests): an ANDROID_ID, the stand-in
 * servers, the device's position given to the location service, and what the weather screen shows.
 */
public final class WeatherDevice {

    /** WeatherApp on a device that has an ANDROID_ID, as every real device does. */
    public static class App extends WeatherApp {
        @Override
        protected void attachBaseContext(Context base) {
            // Written before super.attachBaseContext, so WeatherApp's start-up already finds it.
            Settings.Secure.putString(base.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            super.attachBaseContext(base);
        }
    }

    public static AppdkServer appdk;
    public static WeatherServer weather;
    public static AreaMetricsServer areaMetrics;
    public static InMarketServer inMarket;

    private WeatherDevice() {
    }

    /** Starts the stand-in servers (once) and points the app at them; Android binds the app's real service. */
    public static void startServers() throws IOException {
        // The servers are created once per JVM and kept for later callers. The properties are set
        // on every call.
        if (weather == null) {
            appdk = new AppdkServer(Paths.get("src/test/resources/appdk/creatives.json"));
            weather = new WeatherServer(Paths.get("src/test/resources/weather"));
            areaMetrics = new AreaMetricsServer();
            inMarket = new InMarketServer(Paths.get("src/test/resources/inmarket"));
        }
        System.setProperty("appdk.server", appdk.url("/v2/"));
        System.setProperty("weather.server", weather.url("/v1/"));
        System.setProperty("areametrics.server", areaMetrics.url("/api/v2/"));
        System.setProperty("areametrics.survey.server", areaMetrics.url("/"));
        System.setProperty("inmarket.server", inMarket.url(""));
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** Grants the location permission and gives the location service the device's position. */
    public static void locateAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted, and GPS is enabled before the fix is simulated.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    /** Runs the main looper (and its clock) until the condition holds, while network and database work go on. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 20 s deadline. Unlike StoreExample.waitFor, a timeout throws AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor advances the looper clock by 100 ms so delayed messages come due. The sleep
            // gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Another 2 s of looper time after the condition holds, so delayed follow-up work also
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A location the user saved, after those saved before it. */
    public static WeatherModel saved(String name, double lat, double lng) {
        WeatherModel weatherModel = new WeatherModel();
        weatherModel.setRequestName(name);
        weatherModel.setRequestLat(lat);
        weatherModel.setRequestLng(lng);
        // Order is the current row count plus one. With 2 rows saved, the new one gets 3.
        weatherModel.setLocationOrder(new Select().from(WeatherModel.class).count() + 1);
        weatherModel.save();
        return weatherModel;
    }

    /** Opens the weather screen and waits until it shows the given number of pages with their weather. */
    public static ActivityController<WeatherActivity> open(int pages) throws InterruptedException {
        ActivityController<WeatherActivity> controller = Robolectric.buildActivity(WeatherActivity.class).setup();
        // Both parts are recomputed each round. The right number of pages alone is not enough
        // until every page's model has data.
        waitUntil(() -> pages(controller.get()).size() == pages && pages(controller.get()).stream().allMatch(page -> page.getWeatherModel().hasData()));
        return controller;
    }

    /** The weather screen's pages that show their layout, in the order of the locations. */
    public static List<WeatherFragment> pages(WeatherActivity activity) {
        List<WeatherFragment> pages = new ArrayList<>();
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            // Fragments without a view, or whose view lacks the title, are left out.
            if (fragment instanceof WeatherFragment && fragment.getView() != null && fragment.getView().findViewById(R.id.weather_title) != null) {
                pages.add((WeatherFragment) fragment);
            }
        }
        // Sorted by location order, since the manager's list order is not relied on.
        pages.sort(Comparator.comparingInt(page -> page.getWeatherModel().getLocationOrder()));
        return pages;
    }

    /** What a page shows: title, time, temperatures, description, details, then its hourly and daily rows. */
    public static String screen(WeatherFragment page) {
        View view = page.getView();
        WidgetView widget = view.findViewById(R.id.weather_widget);
        StringBuilder screen = new StringBuilder()
                .append(texts(view.findViewById(R.id.weather_title))).append("  ").append(texts(view.findViewById(R.id.weather_update_time)))
                .append("\n  ").append(field(widget, "temperature")).append(" | ").append(field(widget, "realFeel"))
                .append(" | ").append(field(widget, "fullTemperature"))
                .append("\n  ").append(texts(view.findViewById(R.id.weather_description)))
                .append("\n  humidity ").append(texts(view.findViewById(R.id.weather_info_humidity)))
                .append(", pressure ").append(texts(view.findViewById(R.id.weather_info_pressure)))
                .append(", wind ").append(texts(view.findViewById(R.id.weather_info_wind)))
                .append(", fallout ").append(texts(view.findViewById(R.id.weather_info_fallout)))
                .append(", visibility ").append(texts(view.findViewById(R.id.weather_info_visibility)))
                .append("\n  hourly: ").append(String.join(" | ", rows(view.findViewById(R.id.weather_detail_day_list))))
                .append("\n  daily:  ").append(String.join(" | ", rows(view.findViewById(R.id.weather_detail_week_list))));
        return screen.toString();
    }

    /** Each row of a list as its adapter binds it. */
    @SuppressWarnings("unchecked")
    public static List<String> rows(RecyclerView list) {
        // A fresh holder is created and bound for each position, so rows that are not laid out on
        // screen are included too.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    /** The shown texts of a view and its children. */
    public static String texts(View view) {
        // Only GONE is skipped. INVISIBLE views still count, unlike StoreExample.texts. Empty
        // child texts are dropped before joining with spaces.
        if (view.getVisibility() == View.GONE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    texts.add(text);
                }
            }
        }
        return String.join(" ", texts);
    }

    /** What the widget view draws (it keeps its texts to itself). */
    public static String field(WidgetView widget, String name) {
        try {
            // Only fields declared on WidgetView itself are found. A null value prints as "null",
            // and an unknown name throws IllegalStateException.
            Field field = WidgetView.class.getDeclaredField(name);
            field.setAccessible(true);
            return String.valueOf(field.get(widget));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
