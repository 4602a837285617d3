/*
 * Turns a WeatherFragment into a SharedPreferences change listener: each change is forwarded, with
 * the preferences object and the changed key, to the fragment's _lambda$new$5 method.
 */
package com.welrovik.ultraweather.fragments;

import android.content.SharedPreferences;

final class WeatherFragmentLambda1 implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final WeatherFragment fragment;

    private WeatherFragmentLambda1(WeatherFragment weatherFragment) {
        this.fragment = weatherFragment;
    }

    /**
     * The private constructor makes this factory the only way to build one.
     */
    public static SharedPreferences.OnSharedPreferenceChangeListener lambdaFactory$(WeatherFragment weatherFragment) {
        return new WeatherFragmentLambda1(weatherFragment);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        this.fragment._lambda$new$5(sharedPreferences, key);
    }
}
