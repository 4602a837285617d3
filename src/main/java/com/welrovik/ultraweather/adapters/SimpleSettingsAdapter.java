package com.welrovik.ultraweather.adapters;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welrovik.ultralabtools.adapters.BaseAbstractAdapter;
import com.welrovik.ultralabtools.views.rvhelper.ItemTouchHelperViewHolder;
import com.welrovik.ultralabtools.views.rvhelper.OnStartDragListener;
import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.models.WeatherModel;

import java.util.ArrayList;
import java.util.List;

/** The saved locations by name, in the weather screen's order. */
public class SimpleSettingsAdapter extends BaseAbstractAdapter<WeatherModel> {

    /**
     * The primary location's row shows until showPrimaryLocation(false) is called.
     */
    private boolean showPrimaryLocation = true;
    private OnStartDragListener onStartDragListener;

    public SimpleSettingsAdapter(int layoutID, Context context) {
        this(new ArrayList<>(), layoutID, context);
    }

    public SimpleSettingsAdapter(List<WeatherModel> items, int layoutID, Context context) {
        super(items, layoutID, context);
    }

    /** Shows the device's location or hides its row; the other rows keep the positions of their pages. */
    public void showPrimaryLocation(boolean showPrimaryLocation) {
        this.showPrimaryLocation = showPrimaryLocation;
        notifyDataSetChanged();
    }

    /** Gives each row a handle that starts dragging it. */
    public void setOnStartDragListener(OnStartDragListener onStartDragListener) {
        this.onStartDragListener = onStartDragListener;
    }

    @Override
    protected BaseAbstractAdapter<WeatherModel>.BaseRecycleViewHolder<WeatherModel> createViewHolder(View v) {
        return new LocationViewHolder(v);
    }

    public class LocationViewHolder extends BaseRecycleViewHolder<WeatherModel> implements ItemTouchHelperViewHolder {

        @BindView(R.id.item_location_name)
        TextView itemLocationName;
        @BindView(R.id.item_location_drag)
        View itemLocationDrag;

        public LocationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void hold(WeatherModel item, int position) {
            // A hidden row stays in the list at zero height, so row positions still match the
            // items and their pages.
            boolean hidden = item.isPrimaryLocation() && !showPrimaryLocation;
            itemView.setVisibility(hidden ? View.GONE : View.VISIBLE);
            // Visibility and height are both set on every bind because a recycled row may have
            // been hidden before.
            itemView.getLayoutParams().height = hidden ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            itemLocationName.setText(item.getRequestName());
            // Without a listener, the handle keeps its layout visibility and gets no touch
            // listener.
            if (onStartDragListener != null) {
                itemLocationDrag.setVisibility(View.VISIBLE);
                itemLocationDrag.setOnTouchListener((v, event) -> {
                    // A touch down on the handle starts the drag. Returning false lets the touch
                    // go on to the view.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        onStartDragListener.onStartDrag(this);
                    }
                    return false;
                });
            }
        }

        @Override
        public void onItemSelected() {
            // The row is half transparent while dragged, and onItemClear restores it.
            itemView.setAlpha(0.5f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
        }
    }
}
