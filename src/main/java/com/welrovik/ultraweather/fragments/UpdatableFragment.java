/*
 * Contract for a fragment that takes fresh data through update(WeatherModel).
 */
package com.welrovik.ultraweather.fragments;

import com.welrovik.ultraweather.models.WeatherModel;

public interface UpdatableFragment {

    void update(WeatherModel model);
}
