package com.welrovik.ultraweather.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrovik.ultraweather.R;

/**
 * Binds SettingsActivity's views and six click handlers. Every id is required: a missing one
 * throws, naming the field or method.
 */
public class SettingsActivity_ViewBinding implements Unbinder {
    private SettingsActivity target;

    /**
     * Click targets are kept only so unbind can remove their listeners.
     */
    private View viewSettingsRate;
    private View viewSettingsMoreapps;
    private View viewSettingsSendfeedback;
    private View viewSettingsPrivacyPolice;
    private View viewSettingsPrivacyEdit;
    private View viewSettingsImageBack;

    @UiThread
    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        this.target = target;

        View view;
        target.root = Utils.findRequiredViewAsType(source, R.id.activity_settings, "field 'root'", CoordinatorLayout.class);
        target.timeFormat = Utils.findRequiredViewAsType(source, R.id.settings_time_format, "field 'timeFormat'", SwitchCompat.class);
        target.groupPressure = Utils.findRequiredViewAsType(source, R.id.settings_group_pressure, "field 'groupPressure'", RadioGroup.class);
        target.groupTemperature = Utils.findRequiredViewAsType(source, R.id.settings_group_temperature, "field 'groupTemperature'", RadioGroup.class);
        target.groupVisibility = Utils.findRequiredViewAsType(source, R.id.settings_group_visibility, "field 'groupVisibility'", RadioGroup.class);
        // These three are bound as plain views with no type check.
        target.settingsUnitsGroupWind = Utils.findRequiredView(source, R.id.settings_units_group_wind, "field 'settingsUnitsGroupWind'");
        target.settingsUnitsGroupPress = Utils.findRequiredView(source, R.id.settings_units_group_press, "field 'settingsUnitsGroupPress'");
        target.settingsUnitsGroupVisibility = Utils.findRequiredView(source, R.id.settings_units_group_visibility, "field 'settingsUnitsGroupVisibility'");
        target.locationsGroup = Utils.findRequiredViewAsType(source, R.id.settings_location_group, "field 'locationsGroup'", LinearLayout.class);
        target.groupWind = Utils.findRequiredViewAsType(source, R.id.settings_group_wind, "field 'groupWind'", RadioGroup.class);
        target.settingsLocationsList = Utils.findRequiredViewAsType(source, R.id.settings_locations_list, "field 'settingsLocationsList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.settings_rate, "method 'rateApp'");
        viewSettingsRate = view;
        // Debouncing drops a repeated click before the next frame, so each handler runs once per
        // tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.rateApp();
            }
        });
        view = Utils.findRequiredView(source, R.id.settings_moreapps, "method 'moreApps'");
        viewSettingsMoreapps = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.moreApps();
            }
        });
        view = Utils.findRequiredView(source, R.id.settings_sendfeedback, "method 'sendFeedback'");
        viewSettingsSendfeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendFeedback();
            }
        });
        view = Utils.findRequiredView(source, R.id.settings_privacy_police, "method 'privacyPolice'");
        viewSettingsPrivacyPolice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.privacyPolice();
            }
        });
        view = Utils.findRequiredView(source, R.id.settings_privacy_edit, "method 'editLocations'");
        viewSettingsPrivacyEdit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.editLocations();
            }
        });
        view = Utils.findRequiredView(source, R.id.settings_image_back, "method 'back'");
        viewSettingsImageBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingsActivity target = this.target;
        // Unbinding is allowed only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every bound field is nulled so the activity reaches no view after unbind.
        target.root = null;
        target.timeFormat = null;
        target.groupPressure = null;
        target.groupTemperature = null;
        target.groupVisibility = null;
        target.settingsUnitsGroupWind = null;
        target.settingsUnitsGroupPress = null;
        target.settingsUnitsGroupVisibility = null;
        target.locationsGroup = null;
        target.groupWind = null;
        target.settingsLocationsList = null;

        // Each listener captures the activity, so it is removed before the view reference is
        // dropped.
        viewSettingsRate.setOnClickListener(null);
        viewSettingsRate = null;
        viewSettingsMoreapps.setOnClickListener(null);
        viewSettingsMoreapps = null;
        viewSettingsSendfeedback.setOnClickListener(null);
        viewSettingsSendfeedback = null;
        viewSettingsPrivacyPolice.setOnClickListener(null);
        viewSettingsPrivacyPolice = null;
        viewSettingsPrivacyEdit.setOnClickListener(null);
        viewSettingsPrivacyEdit = null;
        viewSettingsImageBack.setOnClickListener(null);
        viewSettingsImageBack = null;
    }
}
