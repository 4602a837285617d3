package com.welrovik.ultraweather.activities;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.welrovik.ultralabtools.views.rvhelper.ItemTouchHelperViewHolder;
import com.welrovik.ultralabtools.views.rvhelper.OnStartDragListener;
import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.WeatherHelpService;
import com.welrovik.ultraweather.adapters.SimpleSettingsAdapter;
import com.welrovik.ultraweather.models.WeatherModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The saved locations: reordered by dragging their handle, removed by a swipe, added by name. */
public class SettingsEditLocationActivity extends BaseActivity implements OnStartDragListener {

    @BindView(R.id.activity_edit_location)
    CoordinatorLayout root;
    @BindView(R.id.edit_location_list)
    RecyclerView list;
    @BindView(R.id.edit_location_name)
    EditText name;

    /**
     * Non-primary locations only; indexes here match adapter positions.
     */
    private final List<WeatherModel> locations = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private SimpleSettingsAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set by any move step so the order is saved once, when the drag ends.
     */
    private boolean moved;

    @Override
    protected int getFragmentContainer() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_location;
    }

    @Override
    protected View getRootView() {
        return root;
    }

    @Override
    protected void onInternetConnectionChanged(boolean hasInternet) {

    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        adapter = new SimpleSettingsAdapter(locations, R.layout.item_location, this);
        adapter.setOnStartDragListener(this);
        list.setAdapter(adapter);
        // Drag vertically, swipe either way to delete.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END) {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Called for each step of a drag, so a long drag becomes a chain of adjacent
                // swaps.
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                Collections.swap(locations, from, to);
                adapter.notifyItemMoved(from, to);
                moved = true;
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // Removed locally first; the service's re-emission then rebuilds the list.
                WeatherModel removed = locations.remove(position);
                adapter.notifyItemRemoved(position);
                disposables.add(getServiceObservable().subscribe(service -> service.deleteLocation(removed), SettingsEditLocationActivity.this::handleException));
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // On release the helper passes IDLE with a null holder, hence the guard. The cast
                // assumes the adapter's holders implement ItemTouchHelperViewHolder.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
                if (moved) {
                    moved = false;
                    // A copy, so later edits to locations do not change what is saved.
                    List<WeatherModel> ordered = new ArrayList<>(locations);
                    disposables.add(getServiceObservable().subscribe(service -> service.setLocationOrder(ordered), SettingsEditLocationActivity.this::handleException));
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(list);
        // Service updates arrive on io threads and are moved to the main thread before touching
        // the adapter.
        disposables.add(getServiceObservable().toObservable()
                .flatMap(WeatherHelpService::getWeathersObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLocations, this::handleException));
    }

    /** The saved locations; the device's own location is not edited. */
    private void showLocations(List<WeatherModel> weatherModels) {
        locations.clear();
        // The service's list is shared and changed on other threads, so it is copied before
        // iterating.
        for (WeatherModel weatherModel : new ArrayList<>(weatherModels)) {
            if (!weatherModel.isPrimaryLocation()) {
                locations.add(weatherModel);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @OnClick(R.id.edit_location_add)
    public void addLocation() {
        String locationName = name.getText().toString().trim();
        // Blank names are ignored.
        if (locationName.isEmpty()) {
            return;
        }
        // On success the field is cleared. A failed request and a name that matches nothing show
        // different messages.
        disposables.add(getServiceObservable().firstElement()
                .flatMap(service -> service.addLocation(locationName))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(weatherModel -> name.setText(null),
                        throwable -> showMessage(getString(R.string.weather_update_error)),
                        () -> showMessage(getString(R.string.location_not_found))));
    }

    @OnClick(R.id.edit_location_back)
    public void back() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposed before super, so no callback reaches the destroyed activity's views.
        disposables.dispose();
        super.onDestroy();
    }
}
