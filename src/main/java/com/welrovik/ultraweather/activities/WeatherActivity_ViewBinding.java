package com.welrovik.ultraweather.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrovik.ultraweather.R;

/**
 * Binds the weather screen's root, pager, background and swipe hint to the activity's fields. Any
 * of them missing from the layout throws.
 */
public class WeatherActivity_ViewBinding implements Unbinder {
    private WeatherActivity target;

    @UiThread
    public WeatherActivity_ViewBinding(WeatherActivity target, View source) {
        this.target = target;

        target.root = Utils.findRequiredViewAsType(source, R.id.activity_weather, "field 'root'", CoordinatorLayout.class);
        target.pager = Utils.findRequiredViewAsType(source, R.id.weather_pager, "field 'pager'", ViewPager.class);
        target.background = Utils.findRequiredViewAsType(source, R.id.weather_background, "field 'background'", ImageView.class);
        target.swipeButton = Utils.findRequiredView(source, R.id.weather_swipe, "field 'swipeButton'");
    }

    @Override
    @CallSuper
    public void unbind() {
        WeatherActivity target = this.target;
        // A second unbind throws; the first one leaves all four fields null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
        target.pager = null;
        target.background = null;
        target.swipeButton = null;
    }
}
