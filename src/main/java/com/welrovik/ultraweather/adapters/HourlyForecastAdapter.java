package com.welrovik.ultraweather.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrovik.ultralabtools.adapters.BaseAbstractAdapter;
import com.welrovik.ultralabtools.utils.Utils;
import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.WeatherConstants.TemperatureUnits;
import com.welrovik.ultraweather.models.CustomHourlyForecast;
import com.welrovik.ultraweather.models.HourlyForecast;
import com.welrovik.ultraweather.models.WeatherModel;

import static com.welrovik.ultraweather.WeatherConstants.PREFS_SETTINGS_UNITS_TEMPERATURE;
import static com.welrovik.ultraweather.WeatherConstants.PREFS_SETTINGS_USE_24_TIME_FORMAT;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

public class HourlyForecastAdapter extends BaseAbstractAdapter<HourlyForecast> {

    public enum TempView {
        REAL,
        FEELSLIKE
    }

    private SpacesItemDecoration decoration;
    private TempView tempView = TempView.REAL;
    private TemperatureUnits temperatureUnits = TemperatureUnits.FAHRENHEIT;
    private boolean use24TimeFormat = true;
    // held here: the preferences hold their listeners only weakly
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public HourlyForecastAdapter(int layoutID, Context context) {
        this(new ArrayList<>(), layoutID, context);
    }

    public HourlyForecastAdapter(List<HourlyForecast> originalItems, int layoutID, Context context) {
        super(originalItems, layoutID, context);
        decoration = new SpacesItemDecoration((int) Utils.dpToPx(16.0F, getContext()), getContext());

        // Get Preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored int is used as an index into the enum, so it must be a valid position; 0 is
        // the first constant.
        temperatureUnits = TemperatureUnits.values()[preferences.getInt(PREFS_SETTINGS_UNITS_TEMPERATURE, 0)];
        use24TimeFormat = preferences.getBoolean(PREFS_SETTINGS_USE_24_TIME_FORMAT, true);


        // Any change to units or time format rebinds every row so visible items pick up the new
        // setting.
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener = (sharedPreferences, key) -> {
            if (key.equals(PREFS_SETTINGS_UNITS_TEMPERATURE)) {
                temperatureUnits =  TemperatureUnits.values()[preferences.getInt(PREFS_SETTINGS_UNITS_TEMPERATURE, 0)];
                notifyDataSetChanged();
            } else if (key.equals(PREFS_SETTINGS_USE_24_TIME_FORMAT)) {
                use24TimeFormat = preferences.getBoolean(PREFS_SETTINGS_USE_24_TIME_FORMAT, true);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Removed again on detach so that attaching to a list a second time does not add a
        // duplicate set of offsets.
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeItemDecoration(decoration);
    }


    @Override
    protected BaseAbstractAdapter<HourlyForecast>.BaseRecycleViewHolder<HourlyForecast> createViewHolder(View v) {
        return new CropModeViewHolder(v);
    }

    public class CropModeViewHolder extends BaseRecycleViewHolder<HourlyForecast> {

        @BindView(R.id.detail_day_time)
        AutofitTextView detailDayTime;
        @BindView(R.id.detail_day_icon)
        AppCompatImageView detailDayIcon;
        @BindView(R.id.detail_day_degree)
        AutofitTextView detailDayDegree;
        @BindView(R.id.detail_day_info_icon)
        AppCompatImageView detailDayInfoIcon;
        @BindView(R.id.detail_day_info)
        AutofitTextView detailDayInfo;
        @BindView(R.id.detail_day_info_custom)
        AutofitTextView detailDayInfoCustom;

        public CropModeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        @Override
        public void hold(HourlyForecast item, int position) {
            // Exact class match: a subclass of CustomHourlyForecast would take the regular branch
            // below.
            if (item.getClass() == CustomHourlyForecast.class) {
                detailDayInfoIcon.setVisibility(View.GONE);
                detailDayInfo.setVisibility(View.GONE);
                detailDayInfoCustom.setVisibility(View.VISIBLE);

                // The icon text is compared with the localized sunrise and sunset strings, so
                // those entries carry a label, not an icon key.
                if (item.getIcon().equalsIgnoreCase(getContext().getString(R.string.sunset))) {
                    detailDayIcon.setImageResource(R.drawable.ic_weather_sunset);
                } else if (item.getIcon().equalsIgnoreCase(getContext().getString(R.string.sunrise))) {
                    detailDayIcon.setImageResource(R.drawable.ic_weather_sunrise);
                } else {
                    detailDayIcon.setImageResource(WeatherModel.getResourceFor(item.getIcon()));
                }

                String time = ((CustomHourlyForecast) item).getTime();
                String converted;
                // Only the hour is kept: "18:30" becomes getTime(18), which drops the minutes.
                // Text with no numeric hour is shown unchanged.
                try {
                    converted = getTime(Integer.parseInt(time.split(":")[0]));
                } catch (Throwable e) {
                    converted = time;
                }
                // In 24-hour mode the raw text is shown, minutes included.
                detailDayTime.setText(use24TimeFormat ? time : converted);
                detailDayInfoCustom.setText(item.getIcon());
                // Holders are recycled, so fields unused by this branch are cleared.
                detailDayDegree.setText("");
                detailDayInfoIcon.setImageResource(0);
                return;
            }

            // Restores the views that a previously bound custom item may have hidden.
            detailDayInfoIcon.setVisibility(View.VISIBLE);
            detailDayInfo.setVisibility(View.VISIBLE);
            detailDayInfoCustom.setVisibility(View.GONE);

            detailDayInfoIcon.setImageResource(R.drawable.ic_humidity);

            // Both branches set the typeface, so a recycled "now" row does not stay bold.
            if(position==0){
                detailDayTime.setText(R.string.hourly_now);
                detailDayTime.setTypeface(null, Typeface.BOLD);
                detailDayInfo.setTypeface(null, Typeface.BOLD);
                detailDayDegree.setTypeface(null, Typeface.BOLD);
            } else {
                detailDayTime.setText(getTime(item.getHour()));
                detailDayTime.setTypeface(null, Typeface.NORMAL);
                detailDayInfo.setTypeface(null, Typeface.NORMAL);
                detailDayDegree.setTypeface(null, Typeface.NORMAL);
            }


            // Humidity is truncated, not rounded: 64.8 shows as "64%".
            detailDayInfo.setText(String.format(Locale.getDefault(), "%s%s", String.valueOf(item.getHumidity().intValue()), "%"));


            // Values are held in Celsius. Fahrenheit is C × 1.8 + 32, truncated toward zero: 21.5
            // gives 70.7 and shows "70°".
            switch (temperatureUnits) {
                case CELSIUS:
                    switch (tempView) {
                        case REAL:
                            detailDayDegree.setText(String.format(Locale.getDefault(), "%s°", String.valueOf(item.getTemp().intValue())));
                            break;
                        case FEELSLIKE:
                            detailDayDegree.setText(String.format(Locale.getDefault(), "%s°", String.valueOf(item.getFeelslike().intValue())));
                            break;
                    }
                    break;
                case FAHRENHEIT:
                    switch (tempView) {
                        case REAL:
                            detailDayDegree.setText(String.format(Locale.getDefault(), "%s°", String.valueOf((int) (item.getTemp().doubleValue() * 1.8 + 32.0))));
                            break;
                        case FEELSLIKE:
                            detailDayDegree.setText(String.format(Locale.getDefault(), "%s°", String.valueOf((int) (item.getFeelslike().doubleValue() * 1.8 + 32.0))));
                            break;
                    }
                    break;
            }

            detailDayIcon.setImageResource(WeatherModel.getResourceFor(item.getIcon()));
        }

        private String getTime(int h) {
            // Today's date with the given hour and zeroed minutes. The calendar is lenient, so 25
            // rolls to 01 of the next day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, h);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            return getTime(calendar, use24TimeFormat);
        }

        private boolean isAM(int h) {
            return h >= 0 && h <= 11;
        }

        /**
         * "HH" gives "18" and "hh aa" gives "06 PM". The AM/PM marker follows the default locale.
         * A new formatter is made per call, so none is shared.
         */
        public String getTime(Calendar calendar, boolean is24Hour) {
            DateFormat format;
            if (is24Hour) {
                format = new SimpleDateFormat("HH");
            } else {
                format = new SimpleDateFormat("hh aa");
            }
            return format.format(calendar.getTime());
        }
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        private Drawable divider;

        public SpacesItemDecoration(int space, Context context) {
            this.space = space;
            divider = AppCompatResources.getDrawable(context, R.drawable.line_divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first item gets a full space on the left and the last a full space on the right.
            // Every other side gets half, so neighbours are one space apart. With 42 px the half
            // is 21, and the floor makes an odd width one pixel short.
            int position = parent.getChildAdapterPosition(view);

            if (position == 0) {
                outRect.left = space;
            } else {
                outRect.left = (int) (space * 0.5);
            }

            if (position == getItemCount() - 1) {
                outRect.right = space;
            } else {
                outRect.right = (int) (space * 0.5);
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Dividers span the padded height and are drawn between visible children only, never
            // after the last one.
            int dividerTop = parent.getPaddingTop();
            int dividerBottom = parent.getHeight() - parent.getPaddingBottom();

            for (int i = 0, count = parent.getChildCount(); i < count - 1; i++) {

                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int dividerLeft = child.getRight() + params.rightMargin;
                int dividerRight = dividerLeft + divider.getIntrinsicHeight();
                // Shifted half a space past the child's edge, into the middle of the gap set in
                // getItemOffsets.
                divider.setBounds((int) (dividerLeft + (space * 0.5)), dividerTop, (int) (dividerRight + (space * 0.5)), dividerBottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Each setter rebinds all rows, since every row's text depends on these values.
     */
    public void setTempView(TempView tempView) {
        this.tempView = tempView;
        notifyDataSetChanged();
    }

    public void setTemperatureUnits(TemperatureUnits temperatureUnits) {
        this.temperatureUnits = temperatureUnits;
        notifyDataSetChanged();
    }

    public void setUse24TimeFormat(boolean use24TimeFormat) {
        this.use24TimeFormat = use24TimeFormat;
        notifyDataSetChanged();
    }
}
