/*
 * Shared keys and values that classes implementing this interface, such as BaseActivity, inherit
 * unqualified: broadcast action names, preference keys, bundle and extra keys, a request code for
 * the settings screen, and enums for the unit choices. Every unit enum except TemperatureUnits
 * carries a label that its toString returns instead of the constant name.
 */
package com.welrovik.ultraweather;

import com.welrovik.ultralabtools.BaseConstants;

public interface WeatherConstants extends BaseConstants {


    //Actions
    String ACTION_FORCE_FINISH = "action.force.finish";
    String ACTION_REFRESH_WEATHER = "action.refresh.weather";
    String ACTION_UPDATE_WEATHER = "action.update.weather";
    String ACTION_SELECT_ITEM = "action.select.item";

    //Preferences
    String PREFS_SETTINGS_UNITS_TEMPERATURE = "prefs.settings.units.temperature";
    String PREFS_SETTINGS_UNITS_VISIBILITY = "prefs.settings.units.visibility";
    String PREFS_SETTINGS_UNITS_PRESSURE = "prefs.settings.units.pressure";
    String PREFS_SETTINGS_UNITS_WIND_SPEED = "prefs.settings.units.wind.speed";
    String PREFS_SETTINGS_USE_24_TIME_FORMAT = "prefs.settings.use.24.time.format";
    String PREFS_USE_NATIVE_GEO = "prefs.use.native.geo";
    String PREFS_SETTINGS_LOCATION_SHOW_CURRENT = "prefs.settings.location.show.current";

    //Bundle
    String BUNDLE_WEATHER = "bundle.weather";
    String EXTRA_CURRENT_ITEM = "extra.current.item";

    /**
     * Request code for the settings screen, so its result can be told apart from other results.
     */
    int REQUEST_CODE_SETTINGS = 128;


    /**
     * Has no label field, so toString gives the constant name, for example "CELSIUS".
     */
    enum TemperatureUnits {
        FAHRENHEIT, CELSIUS
    }

    enum VisibilityUnits {
        KM("kilometers"),
        MI("mile");

        /**
         * Label set by the constructor and returned by toString.
         */
        String visibility;

        VisibilityUnits(String visibility) {
            this.visibility = visibility;
        }

        /**
         * Returns the label rather than the name, so MI prints as "mile" and KM as "kilometers".
         */
        @Override
        public String toString() {
            return visibility;
        }

    }

    enum PressureUnits {

        INCHES("inches"),
        MM("mm"),
        KPA("kPa"),
        MBAR("mbar");

        String pressure;

        PressureUnits(String pressure) {
            this.pressure = pressure;
        }

        @Override
        public String toString() {
            return pressure;
        }

    }

    enum WindSpeedUnits {

        M_H("m/h"),
        KM_H("km/h"),
        M_S("m/s"),
        KNOTS("knots");

        String windSpeed;

        WindSpeedUnits(String windSpeed) {
            this.windSpeed = windSpeed;
        }

        @Override
        public String toString() {
            return windSpeed;
        }

    }

}
