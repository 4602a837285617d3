/*
 * Wires six view fields of a crop-mode hourly forecast holder to child views found by id under a
 * given root, and later clears them. The constructor sets every field; unbind then nulls the
 * holder reference and each field, and a second unbind call throws.
 */
package com.welrovik.ultraweather.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrovik.ultraweather.R;

import me.grantland.widget.AutofitTextView;

public class HourlyForecastAdapter$CropModeViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the bindings as cleared.
   */
  private HourlyForecastAdapter.CropModeViewHolder target;

  @UiThread
  public HourlyForecastAdapter$CropModeViewHolder_ViewBinding(HourlyForecastAdapter.CropModeViewHolder target,
      View source) {
    this.target = target;

    // Throws if the id is absent or the view has another type; the quoted text names the field in
    // that error.
    target.detailDayTime = Utils.findRequiredViewAsType(source, R.id.detail_day_time, "field 'detailDayTime'", AutofitTextView.class);
    target.detailDayIcon = Utils.findRequiredViewAsType(source, R.id.detail_day_icon, "field 'detailDayIcon'", AppCompatImageView.class);
    target.detailDayDegree = Utils.findRequiredViewAsType(source, R.id.detail_day_degree, "field 'detailDayDegree'", AutofitTextView.class);
    target.detailDayInfoIcon = Utils.findRequiredViewAsType(source, R.id.detail_day_info_icon, "field 'detailDayInfoIcon'", AppCompatImageView.class);
    target.detailDayInfo = Utils.findRequiredViewAsType(source, R.id.detail_day_info, "field 'detailDayInfo'", AutofitTextView.class);
    target.detailDayInfoCustom = Utils.findRequiredViewAsType(source, R.id.detail_day_info_custom, "field 'detailDayInfoCustom'", AutofitTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HourlyForecastAdapter.CropModeViewHolder target = this.target;
    // A repeated unbind lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the holder's references to the row's views.
    target.detailDayTime = null;
    target.detailDayIcon = null;
    target.detailDayDegree = null;
    target.detailDayInfoIcon = null;
    target.detailDayInfo = null;
    target.detailDayInfoCustom = null;
  }
}
