package com.welrovik.ultraweather.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.AsyncLayoutInflater;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.WeatherConstants;
import com.welrovik.ultraweather.activities.WeatherActivity;
import com.welrovik.ultraweather.adapters.DayForecastAdapter;
import com.welrovik.ultraweather.adapters.HourlyForecastAdapter;
import com.welrovik.ultraweather.models.Current;
import com.welrovik.ultraweather.models.CustomHourlyForecast;
import com.welrovik.ultraweather.models.DayForecast;
import com.welrovik.ultraweather.models.HourlyForecast;
import com.welrovik.ultraweather.models.WeatherModel;
import com.welrovik.ultraweather.views.CustomCollapsingToolbarLayout;
import com.welrovik.ultraweather.views.WidgetView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

/**
 * Fragment that shows one WeatherModel. Its layout is inflated asynchronously, and owners push new
 * data through update.
 */
public class WeatherFragment extends Fragment implements WeatherConstants, UpdatableFragment {
    private static final String TAG = "logd";


    /**
     * Starts true so setData does nothing until the asynchronously inflated layout is bound. It is
     * set false only after binding, and true again in onDestroyView.
     */
    private boolean destroyed = true;
    private SharedPreferences preferences;
    private Context context;
    private Looper mainLooper;
    private Handler mainHandler;

    private HourlyForecastAdapter hourlyForecastAdapter;
    private DayForecastAdapter dayForecastAdapter;
    private Unbinder unbinder;
    private WeatherModel weatherModel;

    @BindView(R.id.weather_widget)
    WidgetView widgetView;
    @BindView(R.id.weather_info_humidity)
    AutofitTextView weatherInfoHumidity;
    @BindView(R.id.weather_info_pressure)
    AutofitTextView weatherInfoPressure;
    @BindView(R.id.weather_info_wind)
    AutofitTextView weatherInfoWind;
    @BindView(R.id.weather_info_fallout)
    AutofitTextView weatherInfoFallout;
    @BindView(R.id.weather_info_visibility)
    AutofitTextView weatherInfoVisibility;
    @BindView(R.id.weather_title)
    TextView weatherTitle;
    @BindView(R.id.weather_update_time)
    TextView weatherUpdateTime;
    @BindView(R.id.weather_detail_week_list)
    RecyclerView weatherDetailWeekList;
    @BindView(R.id.weather_detail_week_host)
    FrameLayout weatherDetailWeekHost;
    @BindView(R.id.weather_description)
    TextView weatherDescription;
    @BindView(R.id.weather_toolbar_layout)
    CustomCollapsingToolbarLayout weatherCollapsing;
    @BindView(R.id.weather_app_bar)
    AppBarLayout weatherAppBar;
    @BindView(R.id.weather_detail_day)
    TextSwitcher weatherDetailDay;
    @BindView(R.id.weather_detail_day_list)
    RecyclerView weatherDetailDayList;
    @BindView(R.id.weather_detail_day_host)
    LinearLayout weatherDetailDayHost;
    @BindView(R.id.weather_tabs)
    TabLayout weatherTabs;
    @BindView(R.id.fragment_weather)
    View root;
    @BindView(R.id.weather_info_host)
    LinearLayout weatherInfoHost;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a placeholder is returned here. The real layout is inflated off the main thread in
        // onViewCreated and appended to it, so the bound fields stay null until that callback
        // runs.
        return inflater.inflate(R.layout.fragment_empty, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();
        mainLooper = Looper.getMainLooper();
        mainHandler = new Handler(mainLooper);
        new AsyncLayoutInflater(context).inflate(R.layout.fragment_weather, (ViewGroup) view, WeatherFragmentLambda2.lambdaFactory$(this, view));
    }

    /**
     * Runs on the main thread once async inflation completes. The inflated view must be added
     * before binding, and binding must come before anything touches a bound field.
     */
    void _lambda$onViewCreated$2(View view, View inflatedView, int resId, ViewGroup parent) {
        ((ViewGroup) view).addView(inflatedView);
        unbinder = ButterKnife.bind(this, view);
        weatherDetailWeekList.setNestedScrollingEnabled(false);
        weatherDetailDayList.setNestedScrollingEnabled(false);
        destroyed = false;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        // The arguments come from newInstance; a fragment created any other way has no arguments
        // and fails here. This also replaces any model given to update earlier, so a recreated
        // view shows the argument model.
        weatherModel = getArguments().getParcelable(BUNDLE_WEATHER);


        hourlyForecastAdapter = new HourlyForecastAdapter(R.layout.item_detail_day, context);
        dayForecastAdapter = new DayForecastAdapter(R.layout.item_detail_week, context);
        weatherDetailWeekList.setAdapter(dayForecastAdapter);
        weatherDetailDayList.setAdapter(hourlyForecastAdapter);

        weatherTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position indexes TempView by declaration order, so the tabs must match
                // that enum one to one. An extra tab throws ArrayIndexOutOfBoundsException.
                hourlyForecastAdapter.setTempView(HourlyForecastAdapter.TempView.values()[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        weatherDetailDayList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This cast requires the day list to use a LinearLayoutManager. A result of -1
                // means no item is visible.
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (-1 != firstVisibleItemPosition) {
                    HourlyForecast item = hourlyForecastAdapter.getItem(firstVisibleItemPosition);
                    // Sunrise and sunset rows are skipped because fillAdapters never gives them a
                    // date. Comparing with the shown text keeps the TextSwitcher from animating
                    // again on every scroll frame for the same day.
                    if (item != null && item.getClass() != CustomHourlyForecast.class && item.getDate() != null && !item.getDate().equals(((TextView) weatherDetailDay.getCurrentView()).getText())) {
                        weatherDetailDay.setText(item.getDate());
                    }
                }
            }
        });
        weatherAppBar.addOnOffsetChangedListener(WeatherFragmentLambda5.lambdaFactory$(this));
        // the free build hides the tabs and the extended info block
        if ("free".equals("free")) {
            weatherTabs.setVisibility(View.GONE);
            weatherInfoHost.setVisibility(View.GONE);

        }
        setData(weatherModel);
        // The start action makes root visible when the 300 ms fade begins after a one-second
        // delay.
        root.animate()
                .setStartDelay(1000)
                .alpha(1)
                .withStartAction(WeatherFragmentLambda6.lambdaFactory$(this))
                .setDuration(300)
                .start();
    }

    /**
     * Hides the swipe button once the app bar has moved more than 10 px. getActivity is checked
     * because the host may already be gone, and it must be a WeatherActivity. The offset passed on
     * is half the scrolled distance: a range of 400 and verticalOffset -200 give 200 * -0.5, so
     * 100.
     */
    void _lambda$null$0(AppBarLayout appBarLayout, int verticalOffset) {
        if (getActivity() != null && Math.abs(verticalOffset) > 10) {
            ((WeatherActivity) getActivity()).hideSwipeButton();
        }
        float offset = appBarLayout.getTotalScrollRange() * .5f;
        float fraction = verticalOffset / (float)appBarLayout.getTotalScrollRange();
        weatherCollapsing.setOffset(Math.abs(offset * fraction));
    }

    /**
     * Runs when the delayed fade starts. root is null once the view has been unbound.
     */
    void _lambda$null$1() {
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
    }

    /**
     * destroyed is set first so update or a late preference change no longer touches views.
     * preferences is null if inflation never finished, and unbind errors are ignored, for example
     * on a second unbind.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        }
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (Throwable e) {
                //do nothing;
            }
        }
    }

    /**
     * The model is kept even without a view. setData then does nothing, and a view created later
     * reads its model from the arguments instead.
     */
    @Override
    public void update(WeatherModel weatherModel) {
        this.weatherModel = weatherModel;
        setData(weatherModel);
    }


    /**
     * Clears first so a model without data never leaves the previous city's values. The title is
     * set even when hasData is false, everything else only when it is true. fillAdapters must run
     * before setTemperature, which reads the first day forecast for the min/max line.
     */
    private void setData(WeatherModel weatherModel) {
        if (!destroyed) {
            clearViews();
            String name = weatherModel.getRequestName();

            // The geocoder locality replaces the request name when the setting allows it (on by
            // default) and the address has a locality.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_USE_NATIVE_GEO, true) &&
                    weatherModel.getAndroidAddress() != null &&
                    weatherModel.getAndroidAddress().getLocality() != null) {
                name = weatherModel.getAndroidAddress().getLocality();
            }
            weatherTitle.setText(name);
            if (weatherModel.hasData()) {
                fillAdapters();
                setCityTime(weatherModel);

                Double fallout = weatherModel.getCurrent().getFallout();
                // Exact comparisons against two fixed values, which are shown as "-" and "0"
                // instead of an amount. The visibility values are handled the same way.
                if (fallout == 999999.0) {
                    weatherInfoFallout.setText("-");
                } else if (fallout == 9999999.0) {
                    weatherInfoFallout.setText("0");
                } else {
                    weatherInfoFallout.setText(String.format("%s %s", fallout, context.getString(R.string.cm)));
                }

                // Stored unit settings are enum ordinals, with 0 as the default. A stored value
                // outside the enum's range throws here and in the preference listener.
                WeatherConstants.WindSpeedUnits windSpeedUnits = WeatherConstants.WindSpeedUnits.values()[preferences.getInt(PREFS_SETTINGS_UNITS_WIND_SPEED, 0)];
                setWind(windSpeedUnits);
                WeatherConstants.PressureUnits pressureUnits = WeatherConstants.PressureUnits.values()[preferences.getInt(PREFS_SETTINGS_UNITS_PRESSURE, 0)];
                setPressure(pressureUnits);

                weatherInfoHumidity.setText(weatherModel.getCurrent().getHumidity());

                weatherDescription.setText(Current.getLocalizedDescription(weatherModel.getCurrent().getDescription(), context));

                final int icon;
                // The icon comes from the first hourly entry, else the first day forecast, else a
                // fixed drawable. Hourly item 0 is never a sunrise or sunset row, since those are
                // only added after a regular entry.
                if (hourlyForecastAdapter.getItemCount() > 0) {
                    icon = WeatherModel.getResourceFor(hourlyForecastAdapter.getItem(0).getIcon());
                } else if (dayForecastAdapter.getItemCount() > 0) {
                    icon = WeatherModel.getResourceFor(dayForecastAdapter.getItem(0).getIcon());
                } else {
                    icon = R.drawable.ic_weather_mostly_cloudy;
                }
                widgetView.setIcon(AppCompatResources.getDrawable(context, icon));
                WeatherConstants.TemperatureUnits temperatureUnits = WeatherConstants.TemperatureUnits.values()[preferences.getInt(PREFS_SETTINGS_UNITS_TEMPERATURE, 0)];
                setTemperature(temperatureUnits);
                WeatherConstants.VisibilityUnits visibilityUnits = WeatherConstants.VisibilityUnits.values()[preferences.getInt(PREFS_SETTINGS_UNITS_VISIBILITY, 0)];
                setVisibility(visibilityUnits);
                // The fade-in runs only while both lists are still GONE, which is the first time
                // data arrives. Later updates leave the lists as they are.
                if (weatherDetailDayList.getVisibility() == View.GONE && weatherDetailWeekList.getVisibility() == View.GONE) {
                    weatherDetailDayList.setAlpha(0);
                    weatherDetailWeekList.setAlpha(0);
                    weatherDetailDayList.animate()
                            .setStartDelay(1500)
                            .alpha(1)
                            .withStartAction(WeatherFragmentLambda3.lambdaFactory$(this))
                            .setDuration(300)
                            .start();
                    weatherDetailWeekList.animate()
                            .setStartDelay(1500)
                            .alpha(1)
                            .withStartAction(WeatherFragmentLambda4.lambdaFactory$(this))
                            .setDuration(300)
                            .start();
                }
            }
        }

    }


    /**
     * Called when the list fade starts. The field is null if the view was unbound during the 1500
     * ms delay.
     */
    void _lambda$setData$3() {
        if (weatherDetailDayList != null) {
            weatherDetailDayList.setVisibility(View.VISIBLE);
        }
    }

    void _lambda$setData$4() {
        if (weatherDetailWeekList != null) {
            weatherDetailWeekList.setVisibility(View.VISIBLE);
        }
    }

    private void setCityTime(WeatherModel weatherModel) {
        boolean use24TimeFormat = preferences.getBoolean(PREFS_SETTINGS_USE_24_TIME_FORMAT, true);
        hourlyForecastAdapter.setUse24TimeFormat(use24TimeFormat);
        weatherUpdateTime.setText(getCityTime(weatherModel, use24TimeFormat));
    }

    /**
     * Kept in a field because SharedPreferences holds its listeners weakly, and a listener
     * referenced only by the registration call could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = WeatherFragmentLambda1.lambdaFactory$(this);

    /**
     * Only runs between registration after binding and unregistration in onDestroyView, so the
     * bound views are present. Keys other than the five handled are ignored.
     */
    void _lambda$new$5(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case PREFS_SETTINGS_UNITS_TEMPERATURE:
                final WeatherConstants.TemperatureUnits temperatureUnits = WeatherConstants.TemperatureUnits.values()[sharedPreferences.getInt(PREFS_SETTINGS_UNITS_TEMPERATURE, 0)];
                setTemperature(temperatureUnits);
                break;
            case PREFS_SETTINGS_UNITS_VISIBILITY:
                final WeatherConstants.VisibilityUnits visibilityUnits = WeatherConstants.VisibilityUnits.values()[preferences.getInt(PREFS_SETTINGS_UNITS_VISIBILITY, 0)];
                setVisibility(visibilityUnits);
                break;
            case PREFS_SETTINGS_UNITS_WIND_SPEED:
                final WeatherConstants.WindSpeedUnits windSpeedUnits = WeatherConstants.WindSpeedUnits.values()[sharedPreferences.getInt(PREFS_SETTINGS_UNITS_WIND_SPEED, 0)];
                setWind(windSpeedUnits);
                break;
            case PREFS_SETTINGS_UNITS_PRESSURE:
                final WeatherConstants.PressureUnits pressureUnits = WeatherConstants.PressureUnits.values()[sharedPreferences.getInt(PREFS_SETTINGS_UNITS_PRESSURE, 0)];
                setPressure(pressureUnits);
                break;
            case PREFS_SETTINGS_USE_24_TIME_FORMAT:
                setCityTime(weatherModel);
                break;
        }
    }

    private void fillAdapters() {
        hourlyForecastAdapter.clear();
        dayForecastAdapter.clear();

        int weatherNormalDay = getWeatherNormalDay(weatherModel);
        // shiftDays and shiftHours compare the device clock with the weather time, both as
        // device-zone day of month and hour. Weather time 09:00 and device 12:00 on the same day
        // give shiftDays 0 and shiftHours 3, so the first three hourly entries are left out.
        int shiftDays = getCurrentDeviceDay() - getWeatherNormalDay(weatherModel);
        int shiftHours = getCurrentDeviceHour() - getWeatherNormalHour(weatherModel);
        int shift = 0;
        for (int i = 0; i < weatherModel.getHourlyForecast().size(); i++) {
            HourlyForecast hourlyForecast = weatherModel.getHourlyForecast().get(i);
            // The date is set before the shift is raised, so an hour-23 entry still carries its
            // own day and the entry after it gets the next day's label.
            hourlyForecast.setDate(getWeatherNormalDate(weatherModel, shift));
            hourlyForecastAdapter.setNotifyOnChange(false);
            if (hourlyForecast.getHour() == 23) {
                shift++;
            }
            // Cases 1 and 2 keep entries from index shiftHours + 23. Weather at 22:00 on the 15th
            // and device at 01:00 on the 16th give shiftHours -21 and a start index of 2. Any
            // other shiftDays keeps every entry, including a negative one or a month change such
            // as device day 1 against weather day 31 (-30).
            switch (shiftDays) {
                case 0:
                    if (i >= shiftHours) {
                        hourlyForecastAdapter.add(hourlyForecast);
                        // A sunrise or sunset row goes right after the hourly entry whose hour
                        // matches. Its time has no zero padding, so 6 and 5 become "6:5".
                        if (weatherModel.getSunPhase().hasSunPhase() && weatherModel.getSunPhase().getRiseH() == hourlyForecast.getHour()) {
                            CustomHourlyForecast rise = new CustomHourlyForecast();
                            rise.setIcon(getString(R.string.sunrise));
                            rise.setTime(String.format("%s:%s", String.valueOf(weatherModel.getSunPhase().getRiseH()), String.valueOf(weatherModel.getSunPhase().getRiseM())));
                            hourlyForecastAdapter.add(rise);
                        }
                        if (weatherModel.getSunPhase().hasSunPhase() && weatherModel.getSunPhase().getSetH() == hourlyForecast.getHour()) {
                            CustomHourlyForecast sunset = new CustomHourlyForecast();
                            sunset.setIcon(getString(R.string.sunset));
                            sunset.setTime(String.format("%s:%s", String.valueOf(weatherModel.getSunPhase().getSetH()), String.valueOf(weatherModel.getSunPhase().getSetM())));
                            hourlyForecastAdapter.add(sunset);
                        }
                    }
                    break;
                case 1:
                    if (i >= shiftHours + 23) {
                        hourlyForecastAdapter.add(hourlyForecast);
                        if (weatherModel.getSunPhase().hasSunPhase() && weatherModel.getSunPhase().getRiseH() == hourlyForecast.getHour()) {
                            CustomHourlyForecast rise = new CustomHourlyForecast();
                            rise.setIcon(getString(R.string.sunrise));
                            rise.setTime(String.format("%s:%s", String.valueOf(weatherModel.getSunPhase().getRiseH()), String.valueOf(weatherModel.getSunPhase().getRiseM())));
                            hourlyForecastAdapter.add(rise);
                        }
                        if (weatherModel.getSunPhase().hasSunPhase() && weatherModel.getSunPhase().getSetH() == hourlyForecast.getHour()) {
                            CustomHourlyForecast sunset = new CustomHourlyForecast();
                            sunset.setIcon(getString(R.string.sunset));
                            sunset.setTime(String.format("%s:%s", String.valueOf(weatherModel.getSunPhase().getSetH()), String.valueOf(weatherModel.getSunPhase().getSetM())));
                            hourlyForecastAdapter.add(sunset);
                        }
                    }
                    break;
                case 2:
                    if (i >= shiftHours + 23) {
                        hourlyForecastAdapter.add(hourlyForecast);
                        if (weatherModel.getSunPhase().hasSunPhase() && weatherModel.getSunPhase().getRiseH() == hourlyForecast.getHour()) {
                            CustomHourlyForecast rise = new CustomHourlyForecast();
                            rise.setIcon(getString(R.string.sunrise));
                            rise.setTime(String.format("%s:%s", String.valueOf(weatherModel.getSunPhase().getRiseH()), String.valueOf(weatherModel.getSunPhase().getRiseM())));
                            hourlyForecastAdapter.add(rise);
                        }
                        if (weatherModel.getSunPhase().hasSunPhase() && weatherModel.getSunPhase().getSetH() == hourlyForecast.getHour()) {
                            CustomHourlyForecast sunset = new CustomHourlyForecast();
                            sunset.setIcon(getString(R.string.sunset));
                            sunset.setTime(String.format("%s:%s", String.valueOf(weatherModel.getSunPhase().getSetH()), String.valueOf(weatherModel.getSunPhase().getSetM())));
                            hourlyForecastAdapter.add(sunset);
                        }
                    }
                    break;
                default:
                    hourlyForecastAdapter.add(hourlyForecast);
                    if (weatherModel.getSunPhase().hasSunPhase() && weatherModel.getSunPhase().getRiseH() == hourlyForecast.getHour()) {
                        CustomHourlyForecast rise = new CustomHourlyForecast();
                        rise.setIcon(getString(R.string.sunrise));
                        rise.setTime(String.format("%s:%s", String.valueOf(weatherModel.getSunPhase().getRiseH()), String.valueOf(weatherModel.getSunPhase().getRiseM())));
                        hourlyForecastAdapter.add(rise);
                    }
                    if (weatherModel.getSunPhase().hasSunPhase() && weatherModel.getSunPhase().getSetH() == hourlyForecast.getHour()) {
                        CustomHourlyForecast sunset = new CustomHourlyForecast();
                        sunset.setIcon(getString(R.string.sunset));
                        sunset.setTime(String.format("%s:%s", String.valueOf(weatherModel.getSunPhase().getSetH()), String.valueOf(weatherModel.getSunPhase().getSetM())));
                        hourlyForecastAdapter.add(sunset);
                    }
                    break;
            }
        }
        hourlyForecastAdapter.setNotifyOnChange(true);

        int currentDeviceDay = getCurrentDeviceDay();

        for (DayForecast dayForecast : weatherModel.getDayForecast()) {
            // A day forecast is kept when its period, added to the weather day of month, reaches
            // today's device day. With weather day 15 and device day 16, period 0 is dropped and
            // period 1 is kept. Across a month change (device 1, weather 31) every entry is kept.
            if (currentDeviceDay <= dayForecast.getPeriod() + weatherNormalDay) {
                dayForecastAdapter.add(dayForecast);
            }
        }
        // If the time filter left nothing, all hourly entries are shown in their original order,
        // without sunrise or sunset rows.
        if (hourlyForecastAdapter.getItemCount() == 0) {
            //fallback
            hourlyForecastAdapter.addAll(weatherModel.getHourlyForecast());
        }
        if (hourlyForecastAdapter.getItemCount() != 0) {
            weatherDetailDay.setText(hourlyForecastAdapter.getItem(0).getDate());
        }
    }

    /**
     * Resets every field setData fills, and empties the hourly and day adapters.
     */
    private void clearViews() {
        hourlyForecastAdapter.clear();
        dayForecastAdapter.clear();
        weatherUpdateTime.setText("");
        weatherInfoFallout.setText("");
        weatherInfoWind.setText("");
        weatherInfoPressure.setText("");
        weatherInfoVisibility.setText("");
        weatherInfoHumidity.setText("");
        weatherDescription.setText("");
        widgetView.setIcon(null);
        widgetView.setTemperature("");
        widgetView.setRealFeel("");
        widgetView.setFullTemperature("");
        weatherInfoVisibility.setText("");
    }


    private void setVisibility(WeatherConstants.VisibilityUnits visibilityUnits) {
        Current current = weatherModel.getCurrent();
        if (current != null) {
            final Double visibilityKm;
            final Double visibilityMi;
            switch (visibilityUnits) {
                case KM:
                    visibilityKm = current.getVisibilityKm();
                    if (visibilityKm == 999999.0) {
                        weatherInfoVisibility.setText("-");
                    } else if (visibilityKm == 9999999.0) {
                        weatherInfoVisibility.setText("0");
                    } else {
                        // intValue truncates, so 9.8 km shows as 9 km.
                        weatherInfoVisibility.setText(String.format("%s %s", String.valueOf(visibilityKm.intValue()), context.getString(R.string.km)));
                    }

                    break;
                case MI:
                    visibilityMi = current.getVisibilityMi();
                    if (visibilityMi == 999999.0) {
                        weatherInfoVisibility.setText("-");
                    } else if (visibilityMi == 9999999.0) {
                        weatherInfoVisibility.setText("0");
                    } else {
                        weatherInfoVisibility.setText(String.format("%s %s", String.valueOf(visibilityMi.intValue()), context.getString(R.string.mi)));
                    }

                    break;
            }
        }
    }

    private void setTemperature(WeatherConstants.TemperatureUnits temperatureUnits) {
        hourlyForecastAdapter.setTemperatureUnits(temperatureUnits);
        dayForecastAdapter.setTemperatureUnits(temperatureUnits);
        // Adapter units change even without current conditions. The full temperature line is only
        // rewritten when a day forecast exists.
        Current current = weatherModel.getCurrent();
        switch (temperatureUnits) {
            case FAHRENHEIT:
                if (current != null) {
                    widgetView.setTemperature(String.format(Locale.getDefault(), " %s°", String.valueOf(current.getTempF().intValue())));
                    widgetView.setRealFeel(String.format(Locale.getDefault(), "%s: %s°", getString(R.string.widget_real_feel_text), String.valueOf(current.getFeelF().intValue())));
                }

                if (dayForecastAdapter.getItemCount() != 0) {
                    widgetView.setFullTemperature(String.format(Locale.getDefault(), "%s: %s°/ %s°", getString(R.string.widget_today_text), String.valueOf(dayForecastAdapter.getItem(0).getTempMinF().intValue()),
                            String.valueOf(dayForecastAdapter.getItem(0).getTempMaxF().intValue())));
                }
                break;
            case CELSIUS:
                if (current != null) {
                    widgetView.setTemperature(String.format(Locale.getDefault(), " %s°", String.valueOf(current.getTempC().intValue())));
                    widgetView.setRealFeel(String.format(Locale.getDefault(), "%s: %s°", getString(R.string.widget_real_feel_text), String.valueOf(current.getFeelC().intValue())));
                }

                if (dayForecastAdapter.getItemCount() != 0) {
                    widgetView.setFullTemperature(String.format(Locale.getDefault(), "%s: %s°/ %s°", getString(R.string.widget_today_text), String.valueOf(dayForecastAdapter.getItem(0).getTempMinC().intValue()),
                            String.valueOf(dayForecastAdapter.getItem(0).getTempMaxC().intValue())));
                }
                break;
        }
    }

    private void setPressure(WeatherConstants.PressureUnits pressureUnits) {
        Current current = weatherModel.getCurrent();
        if (current != null) {
            switch (pressureUnits) {
                case MBAR:
                    weatherInfoPressure.setText(String.format("%s %s", String.valueOf(current.getPressureMb().intValue()), context.getResources().getString(R.string.settings_mbar)));
                    break;
                case INCHES:
                    weatherInfoPressure.setText(String.format("%s %s", String.valueOf(current.getPressureIn().intValue()), context.getResources().getString(R.string.settings_inches)));
                    break;
                case KPA:
                    // Millibars are truncated before scaling: 1013.9 mb becomes 1013, then 101.3,
                    // shown as 101 kPa. For mm, 1013 * 0.75 = 759.75 shows as 759.
                    weatherInfoPressure.setText(String.format("%s %s", String.valueOf((int) (current.getPressureMb().intValue() * 0.1d)), context.getResources().getString(R.string.settings_kpa)));
                    break;
                case MM:
                    weatherInfoPressure.setText(String.format("%s %s", String.valueOf((int) (current.getPressureMb().intValue() * 0.75d)), context.getResources().getString(R.string.settings_mm)));
                    break;
            }
        }
    }

    private void setWind(WeatherConstants.WindSpeedUnits windSpeedUnits) {
        Current current = weatherModel.getCurrent();
        if (current != null) {
            switch (windSpeedUnits) {
                case M_S:
                    // Speeds are truncated, not rounded: 20 km/h is 5.556 m/s, shown as 5, and
                    // 10.8 knots, shown as 10.
                    weatherInfoWind.setText(String.format("%s %s", String.valueOf((int) (current.getWindKph() * 0.2778d)), context.getResources().getString(R.string.settings_m_s)));
                    break;
                case KM_H:
                    weatherInfoWind.setText(String.format("%s %s", String.valueOf(current.getWindKph().intValue()), context.getResources().getString(R.string.settings_km_h)));
                    break;
                case M_H:
                    weatherInfoWind.setText(String.format("%s %s", String.valueOf(current.getWindMph().intValue()), context.getResources().getString(R.string.settings_m_h)));
                    break;
                case KNOTS:
                    weatherInfoWind.setText(String.format("%s %s", String.valueOf((int) (current.getWindKph() * 0.54d)), context.getResources().getString(R.string.settings_knots)));
                    break;
            }
        }
    }

    /**
     * Collapses the app bar with animation, since false means not expanded. Does nothing before
     * binding or after unbinding.
     */
    public void expand() {
        if (weatherAppBar != null) {
            weatherAppBar.setExpanded(false, true);
        }
    }

    /**
     * The only place the model is put into the arguments that the view callback reads.
     */
    public static WeatherFragment newInstance(WeatherModel weatherModel) {

        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_WEATHER, weatherModel);
        WeatherFragment fragment = new WeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Parsed in UTC, printed as HH:mm in the device zone, and empty when parsing fails.
     */
    public String getWeatherNormalTime(WeatherModel weatherModel) {
        SimpleDateFormat output = new SimpleDateFormat("HH:mm");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", context.getResources().getConfiguration().locale);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parse = null;
        try {
            parse = simpleDateFormat.parse(weatherModel.getWeatherTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parse == null ? "" : output.format(parse);
    }


    public String getCurrentDeviceTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date resultdate = new Date(System.currentTimeMillis());

        return sdf.format(resultdate);
    }


    public String getCityTime(WeatherModel weatherModel, boolean use24TimeFormat) {
        SimpleDateFormat sdf;
        if (use24TimeFormat) {
            sdf = new SimpleDateFormat("HH:mm");
        } else {
            // 12-hour clock with an AM/PM marker.
            sdf = new SimpleDateFormat("hh:mm aa");
        }
        Date resultdate = new Date(System.currentTimeMillis());

        // An offset string that is not a zone ID gives GMT; the raw offset set below is what
        // counts.
        TimeZone timeZone = TimeZone.getTimeZone(weatherModel.getLocation().getLocalOffset());
        try {
            int offset = Integer.parseInt(weatherModel.getLocation().getLocalOffset());
            // Turns an hhmm offset into milliseconds. "+0530" parses to 530, so (5 * 60 + 30)
            // minutes = 19,800,000 ms; "-0430" gives -4 and -30, so -270 minutes. If parsing
            // fails, the format keeps the device time zone.
            offset = (offset / 100 * 60 + offset % 100) * 60 * 1000;
            timeZone.setRawOffset(offset);
            sdf.setTimeZone(timeZone);
        } catch (Throwable e) {
            //do nothing
        }

        return sdf.format(resultdate);
    }

    /**
     * Parsed in UTC but printed in the device time zone, so 22:00 UTC reads as the next day on a
     * UTC+3 device. Unparsable input gives 0.
     */
    public int getWeatherNormalDay(WeatherModel weatherModel) {
        SimpleDateFormat output = new SimpleDateFormat("dd");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", context.getResources().getConfiguration().locale);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parse = null;
        try {
            parse = simpleDateFormat.parse(weatherModel.getWeatherTime());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return Integer.parseInt(parse == null ? "0" : output.format(parse));
    }

    /**
     * Adds 24 hours per shifted day. Returns an empty string if the time cannot be parsed.
     */
    public String getWeatherNormalDate(WeatherModel weatherModel, int shiftDays) {
        SimpleDateFormat output = new SimpleDateFormat("EEEE, MMMM dd");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", context.getResources().getConfiguration().locale);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String result = "";
        try {
            long time = simpleDateFormat.parse(weatherModel.getWeatherTime()).getTime();
            long diff = TimeUnit.DAYS.toMillis(1);
            time = time + diff * shiftDays;
            Date parse = new Date(time);
            result = output.format(parse);

        } catch (Throwable e) {
            //do nothing
        }
        return result;

    }

    /**
     * Also an hour in the device time zone, and 0 when the time cannot be parsed.
     */
    public int getWeatherNormalHour(WeatherModel weatherModel) {
        int result = 0;
        SimpleDateFormat output = new SimpleDateFormat("HH");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", context.getResources().getConfiguration().locale);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date parse = simpleDateFormat.parse(weatherModel.getWeatherTime());
            result = Integer.parseInt(output.format(parse));

        } catch (Throwable e) {
            //do nothing
        }
        return result;
    }

    public int getCurrentDeviceHour() {

        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        Date resultdate = new Date(System.currentTimeMillis());
        return Integer.parseInt(sdf.format(resultdate));
    }

    /**
     * Day of month on the device clock, compared against getWeatherNormalDay in fillAdapters.
     */
    public int getCurrentDeviceDay() {

        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        Date resultdate = new Date(System.currentTimeMillis());
        return Integer.parseInt(sdf.format(resultdate));
    }

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    /**
     * Empty string when there is no model or no current conditions.
     */
    public String getBackgroundName() {
        if (weatherModel == null) return "";
        Current current = weatherModel.getCurrent();
        if (current == null) return "";
        return current.getIcon();
    }

    @Override
    public String toString() {
        if (weatherModel == null) return super.toString();
        return "Fragment for: " + weatherModel.getRequestName();
    }
}
