package com.welrovik.ultraweather.views.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.activeandroid.query.Select;
import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.WeatherConstants;
import com.welrovik.ultraweather.models.Current;
import com.welrovik.ultraweather.models.WeatherModel;

import java.util.Locale;

/**
 * Home-screen widget: the primary location's name, temperature in the chosen unit and icon,
 * as the app last saved them.
 */
public class WeatherWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
        // Takes the primary location first, then the lowest locationOrder. With no rows,
        // executeSingle returns null.
        WeatherModel weatherModel = new Select().from(WeatherModel.class).orderBy("primaryLocation DESC, locationOrder").executeSingle();
        if (weatherModel != null && weatherModel.prePopulate(false).hasData()) {
            Current current = weatherModel.getCurrent();
            // The stored unit is an index into TemperatureUnits' declaration order, and the
            // default 0 is the first constant. An index past the end throws.
            WeatherConstants.TemperatureUnits temperatureUnits = WeatherConstants.TemperatureUnits.values()[PreferenceManager
                    .getDefaultSharedPreferences(context).getInt(WeatherConstants.PREFS_SETTINGS_UNITS_TEMPERATURE, 0)];
            Double temperature = temperatureUnits == WeatherConstants.TemperatureUnits.CELSIUS ? current.getTempC() : current.getTempF();
            views.setTextViewText(R.id.widget_city, weatherModel.getRequestName());
            // intValue drops the fraction, so 21.7 shows "21°".
            views.setTextViewText(R.id.widget_temperature, String.format(Locale.getDefault(), "%s°", String.valueOf(temperature.intValue())));
            views.setImageViewResource(R.id.widget_icon, WeatherModel.getResourceFor(current.getIcon()));
        } else {
            // Clears the widget when no location with data is saved.
            views.setTextViewText(R.id.widget_city, "");
            views.setTextViewText(R.id.widget_temperature, "");
            views.setImageViewResource(R.id.widget_icon, 0);
        }
        // Every instance of the widget gets the same views.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
