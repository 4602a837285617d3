/*
 * Forwards AppBarLayout offset changes, passing the bar and its vertical offset unchanged, to
 * WeatherFragment's _lambda$null$0.
 */
package com.welrovik.ultraweather.fragments;

import android.support.design.widget.AppBarLayout;

final class WeatherFragmentLambda5 implements AppBarLayout.OnOffsetChangedListener {
    private final WeatherFragment fragment;

    private WeatherFragmentLambda5(WeatherFragment weatherFragment) {
        this.fragment = weatherFragment;
    }

    public static AppBarLayout.OnOffsetChangedListener lambdaFactory$(WeatherFragment weatherFragment) {
        return new WeatherFragmentLambda5(weatherFragment);
    }

    /**
     * AppBarLayout reports 0 when fully expanded and negative offsets as it collapses, so the
     * fragment sees values from 0 down to minus the scroll range.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        this.fragment._lambda$null$0(appBarLayout, verticalOffset);
    }
}
