package com.welrovik.ultraweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.activeandroid.query.Select;
import com.welrovik.ultraweather.activities.PrivacyPoliceActivity;
import com.welrovik.ultraweather.activities.SettingsActivity;
import com.welrovik.ultraweather.activities.SettingsEditLocationActivity;
import com.welrovik.ultraweather.activities.WeatherActivity;
import com.welrovik.ultraweather.models.HourlyForecast;
import com.welrovik.ultraweather.models.WeatherModel;
import com.welrovik.ultraweather.views.widget.WeatherWidget;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import run.WeatherDevice;

@RunWith(RobolectricTestRunner.class)
@Config(application = WeatherDevice.App.class)
public class SettingsTest {

    private WeatherActivity weather;

    @BeforeClass
    public static void servers() throws Exception {
        WeatherDevice.startServers();
    }

    @Before
    public void device() {
        WeatherDevice.weather.failWith = 0;
        // Each test starts with a weather server that answers normally and the device located in
        // Berlin.
        WeatherDevice.locateAt(52.52, 13.40);
    }

    /** The settings as the weather screen's button opens them. */
    private SettingsActivity openSettings() throws InterruptedException {
        weather.findViewById(R.id.weather_settings).performClick();
        IntentForResult started = shadowOf(weather).getNextStartedActivityForResult();
        // The screen is started for a result; choosingALocation feeds that result back with
        // receiveResult.
        assertEquals(WeatherConstants.REQUEST_CODE_SETTINGS, started.requestCode);
        SettingsActivity settings = shown(Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get(), R.id.settings_locations_list);
        WeatherDevice.waitUntil(() -> ((RecyclerView) settings.findViewById(R.id.settings_locations_list)).getAdapter().getItemCount() > 0);
        return settings;
    }

    /** The activity once its layout is inflated. */
    private static <T extends Activity> T shown(T activity, int view) throws InterruptedException {
        // The layout can be inflated after setup() returns, so the view is polled for.
        WeatherDevice.waitUntil(() -> activity.findViewById(view) != null);
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs work posted by the click before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String page(int position) {
        return WeatherDevice.screen(WeatherDevice.pages(weather).get(position));
    }

    private static String snackbar(Activity activity) {
        View text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : WeatherDevice.texts(text);
    }

    @Test
    public void unitsAndTimeFormatPersistAndChangeTheOpenWeatherScreenAndTheWidget() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidget.class, R.layout.widget_weather);
        weather = WeatherDevice.open(1).get();
        SettingsActivity settings = openSettings();
        assertEquals(R.id.settings_button_f, ((RadioGroup) settings.findViewById(R.id.settings_group_temperature)).getCheckedRadioButtonId());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.settings_time_format)).isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_units_group_wind).getVisibility());

        click(settings, R.id.settings_button_c);
        ((RadioGroup) settings.findViewById(R.id.settings_group_wind)).check(R.id.settings_button_ms);
        ((RadioGroup) settings.findViewById(R.id.settings_group_pressure)).check(R.id.settings_button_kpa);
        ((RadioGroup) settings.findViewById(R.id.settings_group_visibility)).check(R.id.settings_button_mile);
        // The switch starts checked, and the page then shows AM/PM, so checked means the 24-hour
        // clock.
        click(settings, R.id.settings_time_format);

        // The page is passed as the message, so a failure shows the full screen text.
        assertTrue(page(0), page(0).contains(" 18° | Real feel: 17° | Today: 11°/ 20°") && page(0).contains("pressure 101 kPa, wind 4 m/s")
                && page(0).contains("visibility 6 mi") && page(0).matches("(?s)Berlin  \\d\\d:\\d\\d [AP]M.*"));
        assertEquals("18° Berlin", WeatherDevice.texts(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget)));
        // A fresh settings screen with no intent must read the saved choices back.
        settings = shown(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.settings_locations_list);
        assertEquals(R.id.settings_button_c, ((RadioGroup) settings.findViewById(R.id.settings_group_temperature)).getCheckedRadioButtonId());
        assertEquals(R.id.settings_button_ms, ((RadioGroup) settings.findViewById(R.id.settings_group_wind)).getCheckedRadioButtonId());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.settings_time_format)).isChecked());
    }

    @Test
    public void choosingALocationReturnsToTheWeatherScreenOnItsPage() throws Exception {
        WeatherDevice.saved("Lisbon", 38.72, -9.14);
        weather = WeatherDevice.open(2).get();
        SettingsActivity settings = openSettings();
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.settings_locations_list);
        // The row at position 0 has no name; choosing Lisbon at position 1 must move the pager to
        // item 1.
        assertEquals(Arrays.asList("", "Lisbon"), WeatherDevice.rows(list));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertTrue(settings.isFinishing());
        Intent result = shadowOf(settings).getResultIntent();
        assertEquals(WeatherConstants.ACTION_SELECT_ITEM, result.getAction());
        // The intent names SettingsActivity, so it matches the request started from the weather
        // screen.
        shadowOf(weather).receiveResult(new Intent(weather, SettingsActivity.class), shadowOf(settings).getResultCode(), result);
        assertEquals(1, ((ViewPager) weather.findViewById(R.id.weather_pager)).getCurrentItem());
    }

    @Test
    public void rateMoreAppsFeedbackAndPrivacyPolicyOpenTheirScreens() throws Exception {
        SettingsActivity settings = shown(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.settings_locations_list);
        click(settings, R.id.settings_rate);
        assertEquals("market://details?id=com.welrovik.uwfree", shadowOf(settings).getNextStartedActivity().getDataString());
        click(settings, R.id.settings_moreapps);
        assertEquals("market://search?q=pub:Sample+Studio", shadowOf(settings).getNextStartedActivity().getDataString());
        click(settings, R.id.settings_sendfeedback);
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("UltraWeather feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        click(settings, R.id.settings_privacy_police);
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        PrivacyPoliceActivity policy = Robolectric.buildActivity(PrivacyPoliceActivity.class, privacy).setup().get();
        assertTrue(WeatherDevice.texts(shown(policy, R.id.activity_privacy_police).findViewById(R.id.activity_privacy_police)).startsWith("Back UltraWeather uses your device's location"));
        click(policy, R.id.privacy_police_back);
        assertTrue(policy.isFinishing());

        // From here on, startActivity fails when no activity resolves the intent, so feedback has
        // no mail app to open and must show the snackbar.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(settings, R.id.settings_sendfeedback);
        WeatherDevice.waitUntil(() -> "There are no email clients installed.".equals(snackbar(settings)));
    }

    /** A finger on the list: down at the start, moved in steps, lifted at the end. */
    private static void drag(RecyclerView list, float x, float y, float toX, float toY) {
        long downTime = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            // Eleven events: DOWN at step 0, MOVE for steps 1–9, UP at step 10. Going from y=100
            // to y=250, step 5 lands at y=175.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x + (toX - x) * step / 10, y + (toY - y) * step / 10, 0);
            list.dispatchTouchEvent(event);
            // Events from obtain() are handed back once dispatched.
            event.recycle();
            // 20 ms of looper time between events makes the gesture take about 200 ms, so it reads
            // as a drag rather than a tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static SettingsEditLocationActivity editLocations(int rows) throws InterruptedException {
        SettingsEditLocationActivity edit = shown(Robolectric.buildActivity(SettingsEditLocationActivity.class).setup().get(), R.id.edit_location_list);
        // Waits for exactly the expected number of row views, not just the adapter count.
        WeatherDevice.waitUntil(() -> ((RecyclerView) edit.findViewById(R.id.edit_location_list)).getChildCount() == rows);
        return edit;
    }

    private int background(int position) {
        ((ViewPager) weather.findViewById(R.id.weather_pager)).setCurrentItem(position, false);
        // The resource the background was made from shows which weather the page at that position
        // holds.
        return shadowOf(((ImageView) weather.findViewById(R.id.weather_background)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dragReordersTheLocationsAndThePagesFollow() throws Exception {
        WeatherDevice.saved("Lisbon", 38.72, -9.14);
        WeatherDevice.saved("Paris", 48.85, 2.35);
        weather = WeatherDevice.open(2).get();
        assertEquals(R.drawable.background_clear, background(1));
        RecyclerView list = (RecyclerView) editLocations(2).findViewById(R.id.edit_location_list);
        View lisbon = list.getChildAt(0);
        View handle = lisbon.findViewById(R.id.item_location_drag);

        float x = lisbon.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = lisbon.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // Grabbing the handle's center and moving 1.5 row heights down carries Lisbon past Paris.
        drag(list, x, y, x, y + lisbon.getHeight() * 1.5f);

        WeatherDevice.waitUntil(() -> WeatherDevice.rows(list).equals(Arrays.asList("Paris", "Lisbon")) && background(1) == R.drawable.background_partlycloudy);
    }

    @Test
    public void swipeDeletesALocationForGood() throws Exception {
        WeatherDevice.saved("Lisbon", 38.72, -9.14);
        weather = WeatherDevice.open(2).get();
        RecyclerView list = (RecyclerView) editLocations(1).findViewById(R.id.edit_location_list);

        // A horizontal swipe across the whole row at y=24 deletes it.
        drag(list, 10, 24, list.getWidth(), 24);

        WeatherDevice.waitUntil(() -> WeatherDevice.pages(weather).size() == 1 && list.getAdapter().getItemCount() == 0);
        // A newly created service must see only one location, so the deletion was saved, not just
        // removed from the list.
        WeatherHelpService restarted = Robolectric.buildService(WeatherHelpService.class).create().get();
        assertEquals(1, restarted.getWeathersObservable().blockingFirst().size());
        // Only the remaining location's 24 hourly rows are left.
        assertEquals(24, new Select().from(HourlyForecast.class).count());
    }

    @Test
    public void aNameTheGeocoderKnowsAddsAPageWithItsWeather() throws Exception {
        weather = WeatherDevice.open(1).get();
        SettingsEditLocationActivity edit = editLocations(0);
        WeatherHelpService service = edit.getServiceObservable().blockingFirst();
        EditText name = (EditText) edit.findViewById(R.id.edit_location_name);
        // Counted first so the check below proves that the blank and unknown names sent no weather
        // request.
        int requests = WeatherDevice.weather.received.size();

        name.setText(" ");
        click(edit, R.id.edit_location_add);
        name.setText("Atlantis");
        click(edit, R.id.edit_location_add);
        WeatherDevice.waitUntil(() -> "Location not found".equals(snackbar(edit)));
        Address lisbon = new Address(Locale.US);
        lisbon.setLatitude(38.72);
        lisbon.setLongitude(-9.14);
        // Until now the geocoder found nothing, which gave "Location not found" for Atlantis; from
        // here it answers with Lisbon's coordinates.
        shadowOf(service.geocoder).setFromLocation(Collections.singletonList(lisbon));
        name.setText("Lisbon");
        click(edit, R.id.edit_location_add);

        WeatherDevice.waitUntil(() -> WeatherDevice.pages(weather).size() == 2 && WeatherDevice.pages(weather).get(1).getWeatherModel().hasData());
        assertTrue(page(1), page(1).startsWith("Lisbon") && page(1).contains(" 77° "));
        assertEquals(Collections.singletonList("Lisbon"), WeatherDevice.rows((RecyclerView) edit.findViewById(R.id.edit_location_list)));
        assertEquals(requests + 1, WeatherDevice.weather.received.size());
    }
}
