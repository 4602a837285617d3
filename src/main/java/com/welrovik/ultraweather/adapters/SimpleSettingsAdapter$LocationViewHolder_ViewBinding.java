package com.welrovik.ultraweather.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrovik.ultraweather.R;

/**
 * Binds a location row's name text and drag handle to the holder. A missing view throws.
 */
public class SimpleSettingsAdapter$LocationViewHolder_ViewBinding implements Unbinder {
  private SimpleSettingsAdapter.LocationViewHolder target;

  @UiThread
  public SimpleSettingsAdapter$LocationViewHolder_ViewBinding(SimpleSettingsAdapter.LocationViewHolder target, View source) {
    this.target = target;

    target.itemLocationName = Utils.findRequiredViewAsType(source, R.id.item_location_name, "field 'itemLocationName'", TextView.class);
    target.itemLocationDrag = Utils.findRequiredView(source, R.id.item_location_drag, "field 'itemLocationDrag'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleSettingsAdapter.LocationViewHolder target = this.target;
    // A second unbind throws; the first one clears both fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemLocationName = null;
    target.itemLocationDrag = null;
  }
}
