/*
 * Wraps WeatherFragment's _lambda$setData$4 as a Runnable so it can be queued and run later; the
 * fragment stays referenced until the Runnable is dropped.
 */
package com.welrovik.ultraweather.fragments;

final class WeatherFragmentLambda4 implements Runnable {
    private final WeatherFragment fragment;

    private WeatherFragmentLambda4(WeatherFragment weatherFragment) {
        this.fragment = weatherFragment;
    }

    public static Runnable lambdaFactory$(WeatherFragment weatherFragment) {
        return new WeatherFragmentLambda4(weatherFragment);
    }

    @Override
    public void run() {
        this.fragment._lambda$setData$4();
    }
}
