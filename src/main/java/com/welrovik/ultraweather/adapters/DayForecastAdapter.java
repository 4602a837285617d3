package com.welrovik.ultraweather.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrovik.ultralabtools.adapters.BaseAbstractAdapter;
import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.WeatherConstants.TemperatureUnits;
import com.welrovik.ultraweather.models.DayForecast;
import com.welrovik.ultraweather.models.WeatherModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Day rows of the week forecast: the day, its icon, and the maximum and minimum temperature in the
 * chosen unit.
 */
public class DayForecastAdapter extends BaseAbstractAdapter<DayForecast> {

    /**
     * Fahrenheit until setTemperatureUnits is called.
     */
    private TemperatureUnits temperatureUnits = TemperatureUnits.FAHRENHEIT;

    public DayForecastAdapter(int layoutID, Context context) {
        super(new ArrayList<>(), layoutID, context);
    }

    @Override
    protected BaseAbstractAdapter<DayForecast>.BaseRecycleViewHolder<DayForecast> createViewHolder(View v) {
        return new WeekViewHolder(v);
    }

    public class WeekViewHolder extends BaseRecycleViewHolder<DayForecast> {

        @BindView(R.id.detail_week_day)
        TextView detailWeekDay;
        @BindView(R.id.detail_week_icon)
        AppCompatImageView detailWeekIcon;
        @BindView(R.id.detail_week_max)
        TextView detailWeekMax;
        @BindView(R.id.detail_week_min)
        TextView detailWeekMin;

        public WeekViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void hold(DayForecast item, int position) {
            detailWeekDay.setText(item.getDay());
            detailWeekIcon.setImageResource(WeatherModel.getResourceFor(item.getIcon()));
            // intValue drops the fraction toward zero, so 21.7 shows "21°" and -3.8 shows "-3°".
            // Any other unit leaves the row's previous text.
            switch (temperatureUnits) {
                case CELSIUS:
                    detailWeekMax.setText(String.format(Locale.getDefault(), "%s°", String.valueOf(item.getTempMaxC().intValue())));
                    detailWeekMin.setText(String.format(Locale.getDefault(), "%s°", String.valueOf(item.getTempMinC().intValue())));
                    break;
                case FAHRENHEIT:
                    detailWeekMax.setText(String.format(Locale.getDefault(), "%s°", String.valueOf(item.getTempMaxF().intValue())));
                    detailWeekMin.setText(String.format(Locale.getDefault(), "%s°", String.valueOf(item.getTempMinF().intValue())));
                    break;
            }
        }
    }

    public void setTemperatureUnits(TemperatureUnits temperatureUnits) {
        this.temperatureUnits = temperatureUnits;
        // Rebinds every row so the shown temperatures switch unit.
        notifyDataSetChanged();
    }
}
