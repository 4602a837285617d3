package com.welrovik.ultraweather;

import static org.junit.Assert.assertEquals;

import com.welrovik.ultraweather.models.WeatherModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeatherModelTest {

    @Test
    public void iconsAndBackgroundsFollowTheConditionByDayAndNight() {
        // An nt_ prefix picks the night icon, and a condition with no mapping falls back to the
        // clear icon.
        assertEquals(R.drawable.ic_weather_clear, WeatherModel.getResourceFor("sunny"));
        assertEquals(R.drawable.ic_weather_cleary_nt, WeatherModel.getResourceFor("nt_clear"));
        assertEquals(R.drawable.ic_weather_chance_flurrience, WeatherModel.getResourceFor("nt_chanceflurries"));
        assertEquals(R.drawable.ic_weather_sunrise, WeatherModel.getResourceFor("Sunrise"));
        assertEquals(R.drawable.ic_weather_clear, WeatherModel.getResourceFor("unknown"));

        assertEquals(R.drawable.background_hazy, WeatherModel.getBackground("fog"));
        // The true flag picks the _r variant; an empty or unknown condition falls back to the main
        // background.
        assertEquals(R.drawable.background_storms_nt_r, WeatherModel.getBackground("nt_tstorms", true));
        assertEquals(R.drawable.background_main, WeatherModel.getBackground(""));
        assertEquals(R.drawable.background_main_r, WeatherModel.getBackground("unknown", true));
    }
}
