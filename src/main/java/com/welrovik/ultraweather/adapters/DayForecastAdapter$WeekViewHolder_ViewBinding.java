package com.welrovik.ultraweather.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrovik.ultraweather.R;

/**
 * Binds the four views of one day row of the week forecast to the holder's fields. A missing view
 * or a view of another type throws.
 */
public class DayForecastAdapter$WeekViewHolder_ViewBinding implements Unbinder {
  private DayForecastAdapter.WeekViewHolder target;

  @UiThread
  public DayForecastAdapter$WeekViewHolder_ViewBinding(DayForecastAdapter.WeekViewHolder target, View source) {
    this.target = target;

    target.detailWeekDay = Utils.findRequiredViewAsType(source, R.id.detail_week_day, "field 'detailWeekDay'", TextView.class);
    target.detailWeekIcon = Utils.findRequiredViewAsType(source, R.id.detail_week_icon, "field 'detailWeekIcon'", AppCompatImageView.class);
    target.detailWeekMax = Utils.findRequiredViewAsType(source, R.id.detail_week_max, "field 'detailWeekMax'", TextView.class);
    target.detailWeekMin = Utils.findRequiredViewAsType(source, R.id.detail_week_min, "field 'detailWeekMin'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DayForecastAdapter.WeekViewHolder target = this.target;
    // A second unbind throws; the first one clears the fields so the holder keeps no views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.detailWeekDay = null;
    target.detailWeekIcon = null;
    target.detailWeekMax = null;
    target.detailWeekMin = null;
  }
}
