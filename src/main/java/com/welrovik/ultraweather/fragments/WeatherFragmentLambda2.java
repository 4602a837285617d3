/*
 * Routes AsyncLayoutInflater completion back into WeatherFragment, carrying a view captured when
 * the listener is built along with the inflation result.
 */
package com.welrovik.ultraweather.fragments;

import android.support.v4.view.AsyncLayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class WeatherFragmentLambda2 implements AsyncLayoutInflater.OnInflateFinishedListener {
    private final WeatherFragment fragment;
    private final View rootView;

    private WeatherFragmentLambda2(WeatherFragment weatherFragment, View view) {
        this.fragment = weatherFragment;
        this.rootView = view;
    }

    public static AsyncLayoutInflater.OnInflateFinishedListener lambdaFactory$(WeatherFragment weatherFragment, View view) {
        return new WeatherFragmentLambda2(weatherFragment, view);
    }

    @Override
    public void onInflateFinished(View view, int resId, ViewGroup viewGroup) {
        // The captured rootView goes first, ahead of the inflated view, the resource id and the
        // parent that the inflater reports.
        this.fragment._lambda$onViewCreated$2(this.rootView, view, resId, viewGroup);
    }
}
