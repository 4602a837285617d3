package com.welrovik.ultraweather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welrovik.ultraweather.models.WeatherModel;
import com.welrovik.ultraweather.views.widget.WeatherWidget;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import run.WeatherDevice;

@RunWith(RobolectricTestRunner.class)
@Config(application = WeatherDevice.App.class)
public class WeatherWidgetTest {

    @BeforeClass
    public static void servers() throws Exception {
        WeatherDevice.startServers();
    }

    /** What the widget shows after the update updateWidget() broadcasts. */
    private static String updated(int widget) {
        Context app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The broadcast carries every widget id of this provider, as an update from the system
        // would.
        app.sendBroadcast(new Intent(app, WeatherWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(new ComponentName(app, WeatherWidget.class))));
        // Runs the receiver on the main looper before the view is read; without this step the old
        // text would be returned.
        shadowOf(Looper.getMainLooper()).idle();
        return WeatherDevice.texts(shadowOf(manager).getViewFor(widget));
    }

    @Test
    public void showsThePrimaryLocationInTheChosenUnitAndNothingWithoutOne() throws Throwable {
        Context app = RuntimeEnvironment.getApplication();
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidget.class, R.layout.widget_weather);
        // Without a primary location the widget stays empty.
        assertEquals("", updated(widget));

        // The path is relative, so the test must run from the module folder.
        WeatherModel berlin = new WeatherModel(new JSONObject(new String(Files.readAllBytes(Paths.get("src/test/resources/weather/berlin.json")), "UTF-8")));
        // Only a primary location reaches the widget, so the flag is set before saving.
        berlin.setPrimaryLocation(true);
        berlin.saveAll();
        assertEquals("64° Berlin", updated(widget));

        // Temperature setting 1 is Celsius: 64°F gives 18°.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("prefs.settings.units.temperature", 1).commit();
        assertEquals("18° Berlin", updated(widget));
    }
}
