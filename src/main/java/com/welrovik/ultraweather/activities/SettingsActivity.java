/*
 * Shows and edits the app's display settings: units for pressure, temperature, wind and
 * visibility, the 24-hour time switch, and the list of saved locations. onActivityCreated first
 * reads stored enum ordinals from the default shared preferences and checks the matching radio
 * buttons. It then attaches listeners that write each new choice back as an ordinal. The locations
 * list is filled from a weather stream reached through the base activity's service observable, and
 * tapping a row returns its position to the caller. Every child activity result ends this screen,
 * passing that result on.
 */
package com.welrovik.ultraweather.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.welrovik.ultralabtools.adapters.BaseAbstractAdapter;
import com.welrovik.ultralabtools.utils.Utils;
import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.WeatherConstants;
import com.welrovik.ultraweather.adapters.SimpleSettingsAdapter;
import com.welrovik.ultraweather.models.WeatherModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SettingsActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Whether the adapter includes the primary (current) location; read from preferences at
     * creation and refreshed in onSharedPreferenceChanged.
     */
    private boolean showPrimary = true;
    /**
     * Default shared preferences for this context; assigned in onActivityCreated, so it is null
     * before that runs, and every listener below depends on it.
     */
    private SharedPreferences sharedPreferences;


    @BindView(R.id.activity_settings)
    CoordinatorLayout root;


    @BindView(R.id.settings_time_format)
    SwitchCompat timeFormat;

    @BindView(R.id.settings_group_pressure)
    RadioGroup groupPressure;

    @BindView(R.id.settings_group_temperature)
    RadioGroup groupTemperature;

    @BindView(R.id.settings_group_visibility)
    RadioGroup groupVisibility;

    @BindView(R.id.settings_units_group_wind)
    View settingsUnitsGroupWind;
    @BindView(R.id.settings_units_group_press)
    View settingsUnitsGroupPress;
    @BindView(R.id.settings_units_group_visibility)
    View settingsUnitsGroupVisibility;
    @BindView(R.id.settings_location_group)
    LinearLayout locationsGroup;

    @BindView(R.id.settings_group_wind)
    RadioGroup groupWind;

    @BindView(R.id.settings_locations_list)
    RecyclerView settingsLocationsList;

    @Override
    protected int getFragmentContainer() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected View getRootView() {
        return root;
    }


    /**
     * Connectivity changes need no reaction on this screen.
     */
    @Override
    protected void onInternetConnectionChanged(boolean connected) {

    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registering makes onSharedPreferenceChanged fire for each key written, including the
        // writes made by this screen's own listeners.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // The free build hides the wind, pressure and visibility unit settings
        if ("free".equals("free")) {
            settingsUnitsGroupVisibility.setVisibility(View.GONE);
            settingsUnitsGroupWind.setVisibility(View.GONE);
            settingsUnitsGroupPress.setVisibility(View.GONE);
        }


        // Units are stored as enum ordinals with default 0, the first declared constant. The
        // stored int must be within the bounds of values() or the array lookup throws, and
        // reordering any of these enums changes what saved values mean.
        int pressIndex = sharedPreferences.getInt(PREFS_SETTINGS_UNITS_PRESSURE, 0);

        WeatherConstants.PressureUnits pressureUnits = WeatherConstants.PressureUnits.values()[pressIndex];
        int tempIndex = sharedPreferences.getInt(PREFS_SETTINGS_UNITS_TEMPERATURE, 0);
        WeatherConstants.TemperatureUnits temperatureUnits = WeatherConstants.TemperatureUnits.values()[tempIndex];
        int windIndex = sharedPreferences.getInt(PREFS_SETTINGS_UNITS_WIND_SPEED, 0);
        WeatherConstants.WindSpeedUnits windSpeedUnits = WeatherConstants.WindSpeedUnits.values()[windIndex];

        int visibilityIndex = sharedPreferences.getInt(PREFS_SETTINGS_UNITS_VISIBILITY, 0);
        WeatherConstants.VisibilityUnits visibilityUnits = WeatherConstants.VisibilityUnits.values()[visibilityIndex];
        // These check calls run before the listeners below are attached, so restoring the saved
        // state writes nothing back and does not call updateWidget. Any constant without a case
        // here leaves its group with no button checked.
        switch (visibilityUnits) {
            case KM:
                groupVisibility.check(R.id.settings_button_kilo);

                break;
            case MI:
                groupVisibility.check(R.id.settings_button_mile);
                break;
        }

        switch (pressureUnits) {
            case INCHES:
                groupPressure.check(R.id.settings_button_inches);

                break;
            case MM:
                groupPressure.check(R.id.settings_button_mm);
                break;
            case KPA:
                groupPressure.check(R.id.settings_button_kpa);
                break;
            case MBAR:
                groupPressure.check(R.id.settings_button_mbar);
                break;
        }

        switch (temperatureUnits) {
            case FAHRENHEIT:
                groupTemperature.check(R.id.settings_button_f);
                break;
            case CELSIUS:
                groupTemperature.check(R.id.settings_button_c);
                break;
        }

        switch (windSpeedUnits) {
            case M_H:
                groupWind.check(R.id.settings_button_mh);
                break;
            case KM_H:
                groupWind.check(R.id.settings_button_kmh);
                break;
            case M_S:
                groupWind.check(R.id.settings_button_ms);
                break;
            case KNOTS:
                groupWind.check(R.id.settings_button_knots);
                break;
        }

        // A missing key defaults to true, so a fresh install shows the switch on, meaning 24-hour
        // time.
        timeFormat.setChecked(sharedPreferences.getBoolean(PREFS_SETTINGS_USE_24_TIME_FORMAT, true));

        // Each group listener maps the checked button id to an enum ordinal and saves it with
        // apply(), which updates memory at once and writes to disk asynchronously. An id not
        // listed, such as -1 when the check is cleared, writes nothing.
        groupVisibility.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.settings_button_mile: {
                    sharedPreferences.edit().putInt(PREFS_SETTINGS_UNITS_VISIBILITY, WeatherConstants.VisibilityUnits.MI.ordinal()).apply();
                    break;
                }
                case R.id.settings_button_kilo: {
                    sharedPreferences.edit().putInt(PREFS_SETTINGS_UNITS_VISIBILITY, WeatherConstants.VisibilityUnits.KM.ordinal()).apply();
                    break;
                }
            }
        });
        groupPressure.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.settings_button_inches: {
                    sharedPreferences.edit().putInt(PREFS_SETTINGS_UNITS_PRESSURE, WeatherConstants.PressureUnits.INCHES.ordinal()).apply();
                    break;
                }
                case R.id.settings_button_mm: {
                    sharedPreferences.edit().putInt(PREFS_SETTINGS_UNITS_PRESSURE, WeatherConstants.PressureUnits.MM.ordinal()).apply();
                    break;
                }
                case R.id.settings_button_kpa: {
                    sharedPreferences.edit().putInt(PREFS_SETTINGS_UNITS_PRESSURE, WeatherConstants.PressureUnits.KPA.ordinal()).apply();
                    break;
                }
                case R.id.settings_button_mbar: {
                    sharedPreferences.edit().putInt(PREFS_SETTINGS_UNITS_PRESSURE, WeatherConstants.PressureUnits.MBAR.ordinal()).apply();
                    break;
                }
            }
        });

        groupTemperature.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.settings_button_f: {
                    sharedPreferences.edit().putInt(PREFS_SETTINGS_UNITS_TEMPERATURE, WeatherConstants.TemperatureUnits.FAHRENHEIT.ordinal()).apply();
                    break;
                }
                case R.id.settings_button_c: {
                    sharedPreferences.edit().putInt(PREFS_SETTINGS_UNITS_TEMPERATURE, WeatherConstants.TemperatureUnits.CELSIUS.ordinal()).apply();
                    break;
                }
            }
            // Only the temperature group calls updateWidget, and it does so after the switch even
            // when no case matched.
            updateWidget();

        });
        groupWind.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.settings_button_mh: {
                    sharedPreferences.edit().putInt(PREFS_SETTINGS_UNITS_WIND_SPEED, WeatherConstants.WindSpeedUnits.M_H.ordinal()).apply();
                    break;
                }
                case R.id.settings_button_kmh: {
                    sharedPreferences.edit().putInt(PREFS_SETTINGS_UNITS_WIND_SPEED, WeatherConstants.WindSpeedUnits.KM_H.ordinal()).apply();
                    break;
                }
                case R.id.settings_button_ms: {
                    sharedPreferences.edit().putInt(PREFS_SETTINGS_UNITS_WIND_SPEED, WeatherConstants.WindSpeedUnits.M_S.ordinal()).apply();
                    break;
                }
                case R.id.settings_button_knots: {
                    sharedPreferences.edit().putInt(PREFS_SETTINGS_UNITS_WIND_SPEED, WeatherConstants.WindSpeedUnits.KNOTS.ordinal()).apply();
                    break;
                }
            }
        });
        // The switch state is saved directly; checked means 24-hour format.
        timeFormat.setOnCheckedChangeListener((buttonView, isChecked) -> sharedPreferences.edit().putBoolean(PREFS_SETTINGS_USE_24_TIME_FORMAT, isChecked).apply());

        // Here a missing key defaults to false, so the primary location is left out of the list
        // until it is enabled.
        showPrimary = sharedPreferences.getBoolean(PREFS_SETTINGS_LOCATION_SHOW_CURRENT, false);
        final SimpleSettingsAdapter simpleSettingsAdapter = new SimpleSettingsAdapter(R.layout.item_location, this);
        simpleSettingsAdapter.showPrimaryLocation(showPrimary);
        settingsLocationsList.setAdapter(simpleSettingsAdapter);
        // Each list emitted by the service's weather observable replaces the adapter contents on
        // the main thread. An error only prints a stack trace, and the subscription then ends.
        getServiceObservable().toObservable()
                .flatMap(service -> service.getWeathersObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(weatherModels -> {
                    // With more than five locations the list height is fixed at 280dp, converted
                    // to pixels for this display, and requestLayout applies it. Example: six saved
                    // locations give a 280dp list, while five keep the layout's own height.
                    if (weatherModels.size() > 5) {
                        settingsLocationsList.getLayoutParams().height = (int) Utils.dpToPx(280, this);
                        settingsLocationsList.requestLayout();
                    }
                    simpleSettingsAdapter.clear();
                    simpleSettingsAdapter.addAll(weatherModels);
                }, Throwable::printStackTrace);
        simpleSettingsAdapter.setOnItemClickListener(new BaseAbstractAdapter.OnItemClickListener<WeatherModel>() {
            @Override
            public void onItemClicked(WeatherModel weatherModel, int position, View v) {
                // The clicked position, not the model, goes back as EXTRA_CURRENT_ITEM with
                // ACTION_SELECT_ITEM and RESULT_OK. The caller must therefore map it onto the same
                // ordering the stream delivered.
                Intent intent = new Intent();
                intent.setAction(ACTION_SELECT_ITEM);
                intent.putExtra(EXTRA_CURRENT_ITEM, position);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onItemLongClicked(WeatherModel weatherModel, int position, View v) {

            }
        });
    }

    /**
     * Opens the store app's listing for this package. If no activity handles the market scheme,
     * startActivityForResult throws ActivityNotFoundException, which is caught, and the same
     * intent is retried with the web listing URL. A second failure is ignored. Request code 8
     * brings any result back through onActivityResult, which closes this screen.
     */
    @OnClick(R.id.settings_rate)
    public void rateApp() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            i.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivityForResult(i, 8);
        } catch (Exception e) {
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            try {
                startActivityForResult(i, 8);
            } catch (Throwable e2) {
                //ignore
            }
        }
    }

    @OnClick(R.id.settings_moreapps)
    public void moreApps() {
        // Follows the same two-step fallback as rateApp, but opens a publisher search instead of
        // this package's listing. The same request code is used.
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            i.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
            startActivityForResult(i, 8);
        } catch (Exception e) {
            i.setData(Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio"));
            try {
                startActivityForResult(i, 8);
            } catch (Throwable e2) {
                //ignore
            }
        }
    }


    @OnClick(R.id.settings_sendfeedback)
    public void sendFeedback() {
        // The message/rfc822 type limits the chooser to apps that handle email. The subject is the
        // app name followed by " feedback". If starting fails with ActivityNotFoundException, a
        // no-email-clients message is shown instead.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " feedback");
        try {
            startActivity(Intent.createChooser(i, "Send feedback"));
        } catch (ActivityNotFoundException ex) {
            showMessage(getResources().getString(R.string.no_email_clients));
        }
    }

    @OnClick(R.id.settings_privacy_police)
    public void privacyPolice() {
        startActivity(new Intent(this, PrivacyPoliceActivity.class));
    }

    @OnClick(R.id.settings_privacy_edit)
    public void editLocations() {
        // Whatever the edit screen returns is forwarded unchanged through onActivityResult, which
        // also closes this screen.
        startActivityForResult(new Intent(this, SettingsEditLocationActivity.class), REQUEST_CODE_SETTINGS);
    }

    @OnClick(R.id.settings_image_back)
    public void back() {
        // Back closes the screen with RESULT_CANCELED and no data, which the caller can tell apart
        // from a row pick.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on as this activity's result and the screen closes, whatever the
        // request code. This covers the edit screen and the store requests alike, and a null data
        // intent is passed on as it is.
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the show-current key is tracked; writes to any other key, including the unit
        // ordinals, fall through without effect here.
        switch (key) {
            case PREFS_SETTINGS_LOCATION_SHOW_CURRENT:
                showPrimary = sharedPreferences.getBoolean(PREFS_SETTINGS_LOCATION_SHOW_CURRENT, true);
                break;
        }
    }
}
