/*
 * Binds WeatherFragment's view fields to views found in an inflated layout, then clears them
 * again. The constructor looks up each id under the given source view and writes the result
 * straight into the fragment's fields, so those fields must be reachable from this package. unbind
 * nulls them so the fragment stops holding views that are gone. Build one binding per inflated
 * view and call unbind once before the views are discarded; a second call throws.
 */
package com.welrovik.ultraweather.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.views.CustomCollapsingToolbarLayout;
import com.welrovik.ultraweather.views.WidgetView;

import me.grantland.widget.AutofitTextView;

public class WeatherFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; unbind sets this to null, and that null is how a repeated unbind
     * is detected.
     */
    private WeatherFragment target;

    /**
     * Must run on the UI thread. Each lookup is required: if an id is missing under source or the
     * view has the wrong class, findRequiredViewAsType throws and names the field, so a layout
     * change that drops or retypes a view fails here instead of showing up later as a null.
     */
    @UiThread
    public WeatherFragment_ViewBinding(WeatherFragment target, View source) {
        this.target = target;

        // Lookups run in this order; if one throws, fields assigned before it keep their views.
        target.weatherTitle = Utils.findRequiredViewAsType(source, R.id.weather_title, "field 'weatherTitle'", TextView.class);
        target.weatherUpdateTime = Utils.findRequiredViewAsType(source, R.id.weather_update_time, "field 'weatherUpdateTime'", TextView.class);
        target.weatherTabs = Utils.findRequiredViewAsType(source, R.id.weather_tabs, "field 'weatherTabs'", TabLayout.class);
        target.weatherDetailDayHost = Utils.findRequiredViewAsType(source, R.id.weather_detail_day_host, "field 'weatherDetailDayHost'", LinearLayout.class);
        target.weatherDetailDay = Utils.findRequiredViewAsType(source, R.id.weather_detail_day, "field 'weatherDetailDay'", TextSwitcher.class);
        target.weatherDetailDayList = Utils.findRequiredViewAsType(source, R.id.weather_detail_day_list, "field 'weatherDetailDayList'", RecyclerView.class);
        target.weatherDetailWeekHost = Utils.findRequiredViewAsType(source, R.id.weather_detail_week_host, "field 'weatherDetailWeekHost'", FrameLayout.class);
        target.weatherDetailWeekList = Utils.findRequiredViewAsType(source, R.id.weather_detail_week_list, "field 'weatherDetailWeekList'", RecyclerView.class);
        target.weatherInfoHost = Utils.findRequiredViewAsType(source, R.id.weather_info_host, "field 'weatherInfoHost'", LinearLayout.class);
        target.weatherInfoFallout = Utils.findRequiredViewAsType(source, R.id.weather_info_fallout, "field 'weatherInfoFallout'", AutofitTextView.class);
        target.weatherInfoWind = Utils.findRequiredViewAsType(source, R.id.weather_info_wind, "field 'weatherInfoWind'", AutofitTextView.class);
        target.weatherInfoVisibility = Utils.findRequiredViewAsType(source, R.id.weather_info_visibility, "field 'weatherInfoVisibility'", AutofitTextView.class);
        target.weatherInfoHumidity = Utils.findRequiredViewAsType(source, R.id.weather_info_humidity, "field 'weatherInfoHumidity'", AutofitTextView.class);
        target.weatherInfoPressure = Utils.findRequiredViewAsType(source, R.id.weather_info_pressure, "field 'weatherInfoPressure'", AutofitTextView.class);
        target.weatherDescription = Utils.findRequiredViewAsType(source, R.id.weather_description, "field 'weatherDescription'", TextView.class);
        target.widgetView = Utils.findRequiredViewAsType(source, R.id.weather_widget, "field 'widgetView'", WidgetView.class);
        target.weatherAppBar = Utils.findRequiredViewAsType(source, R.id.weather_app_bar, "field 'weatherAppBar'", AppBarLayout.class);
        target.weatherCollapsing = Utils.findRequiredViewAsType(source, R.id.weather_toolbar_layout, "field 'weatherCollapsing'", CustomCollapsingToolbarLayout.class);
        // root is fetched as a plain View with no type check, so any view carrying this id is
        // accepted.
        target.root = Utils.findRequiredView(source, R.id.fragment_weather, "field 'root'");
    }

    @Override
    @CallSuper
    public void unbind() {
        WeatherFragment target = this.target;
        // A second call finds target already null and throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that any later call counts as already unbound.
        this.target = null;

        // Every field set in the constructor is nulled here; a field added there must be added
        // here too, or the fragment keeps that view alive after unbind.
        target.weatherTitle = null;
        target.weatherUpdateTime = null;
        target.weatherTabs = null;
        target.weatherDetailDayHost = null;
        target.weatherDetailDay = null;
        target.weatherDetailDayList = null;
        target.weatherDetailWeekHost = null;
        target.weatherDetailWeekList = null;
        target.weatherInfoHost = null;
        target.weatherInfoFallout = null;
        target.weatherInfoWind = null;
        target.weatherInfoVisibility = null;
        target.weatherInfoHumidity = null;
        target.weatherInfoPressure = null;
        target.weatherDescription = null;
        target.widgetView = null;
        target.weatherAppBar = null;
        target.weatherCollapsing = null;
        target.root = null;
    }
}
