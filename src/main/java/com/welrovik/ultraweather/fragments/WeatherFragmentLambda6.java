/*
 * Wraps WeatherFragment's _lambda$null$1 as a Runnable so it can be queued and run later; the
 * fragment stays referenced until the Runnable is dropped.
 */
package com.welrovik.ultraweather.fragments;

final class WeatherFragmentLambda6 implements Runnable {
    private final WeatherFragment fragment;

    private WeatherFragmentLambda6(WeatherFragment weatherFragment) {
        this.fragment = weatherFragment;
    }

    public static Runnable lambdaFactory$(WeatherFragment weatherFragment) {
        return new WeatherFragmentLambda6(weatherFragment);
    }

    @Override
    public void run() {
        this.fragment._lambda$null$1();
    }
}
