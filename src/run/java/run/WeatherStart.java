package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.activities.SettingsActivity;
import com.welrovik.ultraweather.activities.WeatherActivity;
import com.welrovik.ultraweather.fragments.WeatherFragment;
import com.welrovik.ultraweather.models.WeatherModel;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start: WeatherApp boots, the launcher WeatherActivity opens on a device in Berlin that
 * has Lisbon saved as a second location, and the weather screen is printed page by page; then the
 * temperature unit is changed to Celsius in the settings (opened by the screen's settings button) and
 * the screen printed again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WeatherDevice.App.class)
public class WeatherStart {

    @BeforeClass
    public static void servers() throws Exception {
        // Starts the stub servers once for the class, before any activity can ask for weather.
        WeatherDevice.startServers();
    }

    @Test
    public void start() throws Exception {
        // The device fix is set before the activity is built. Lisbon's order 1 puts it second,
        // after the device's own location.
        WeatherDevice.locateAt(52.52, 13.40);
        WeatherModel lisbon = new WeatherModel();
        lisbon.setRequestName("Lisbon");
        lisbon.setRequestLat(38.72);
        lisbon.setRequestLng(-9.14);
        lisbon.setLocationOrder(1);
        lisbon.save();

        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // Both pages must exist and both must hold data. Printing earlier would show pages that
        // have not been answered yet.
        WeatherDevice.waitUntil(() -> WeatherDevice.pages(activity).size() == 2
                && WeatherDevice.pages(activity).stream().allMatch(page -> page.getWeatherModel().hasData()));
        AlertDialog optIn = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog over the start is reported, not failed on. The screen is printed either way.
        System.out.println("== Dialog over the start: " + (optIn == null ? "none" : shadowOf(optIn).getTitle() + ", showing " + optIn.isShowing()));
        print("Weather screen (Fahrenheit, the default)", WeatherDevice.pages(activity));

        activity.findViewById(R.id.weather_settings).performClick();
        // Robolectric does not launch started activities, so the settings screen is built from the
        // intent the button fired.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WeatherDevice.waitUntil(() -> settings.findViewById(R.id.settings_button_c) != null);
        settings.findViewById(R.id.settings_button_c).performClick();
        WeatherDevice.waitUntil(() -> true);
        print("Weather screen (Celsius chosen in the settings)", WeatherDevice.pages(activity));
        // Reports what the weather stub recorded across both screens.
        System.out.println("Requests to the weather server: " + WeatherDevice.weather.received);
    }

    private static void print(String title, List<WeatherFragment> pages) {
        System.out.println("== " + title + ": " + pages.size() + " pages");
        for (int i = 0; i < pages.size(); i++) {
            System.out.println("[page " + (i + 1) + "] " + WeatherDevice.screen(pages.get(i)));
        }
    }
}
