package com.welrovik.ultraweather.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.WeatherHelpService;
import com.welrovik.ultraweather.fragments.WeatherFragment;
import com.welrovik.ultraweather.models.WeatherModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager with one weather page per saved location. It loads them from the service and refreshes
 * them once the location permission request has answered.
 */
public class WeatherActivity extends BaseActivity {

    @BindView(R.id.activity_weather)
    CoordinatorLayout root;
    @BindView(R.id.weather_pager)
    ViewPager pager;
    @BindView(R.id.weather_background)
    ImageView background;
    @BindView(R.id.weather_swipe)
    View swipeButton;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private WeatherPagerAdapter pagerAdapter;
    private boolean swipeHidden;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather;
    }

    @Override
    protected View getRootView() {
        return root;
    }

    @Override
    protected int getFragmentContainer() {
        return R.id.weather_pager;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        pagerAdapter = new WeatherPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // Moves to the next page. On the last page the pager keeps the index in range.
        swipeButton.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() + 1, true));
        findViewById(R.id.weather_settings).setOnClickListener(v -> startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_CODE_SETTINGS));
        // Every list the service emits repaints the pages on the main thread, until onDestroy
        // disposes the subscription.
        disposables.add(getServiceObservable().toObservable()
                .flatMap(WeatherHelpService::getWeathersObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showWeathers, this::handleException));
        // locate runs once the permission request answers, whatever the answer.
        disposables.add(rxPermissions.request(PERMISSIONS_LOCATION)
                .subscribe(granted -> locate(), this::handleException));
    }

    @SuppressLint("MissingPermission")
    private void locate() {
        // Without a GPS connection, only a refresh without a location is made.
        if (hasGpsConnection()) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // The first enabled provider with a cached fix refreshes with it and returns.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    refresh(location);
                    return;
                }
            }
            // With no cached fix, one fix is asked from the network provider when it is enabled,
            // else from GPS. It arrives later as a second refresh.
            locationManager.requestSingleUpdate(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER, this::refresh, null);
        }
        // Reached without a cached fix, so the saved locations refresh now with the current
        // location unchanged.
        refresh(null);
    }

    /** Fetches the stale weather, with the device's location (when given) as the primary location. */
    private void refresh(Location location) {
        // Offline, nothing is requested and only the message shows.
        if (!hasInternetConnection()) {
            showMessage(getString(R.string.no_internet_connection));
            return;
        }
        disposables.add(getServiceObservable().toObservable()
                .flatMap(service -> {
                    // A null location leaves the service's current location as it was.
                    if (location != null) {
                        service.setCurrentLocation(location);
                    }
                    return service.refresh();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(weatherModel -> updateWidget(), throwable -> showMessage(getString(R.string.weather_update_error))));
    }

    @Override
    protected void onInternetConnectionChanged(boolean hasInternet) {
        if (hasInternet) {
            refresh(null);
        } else {
            showMessage(getString(R.string.no_internet_connection));
        }
    }

    private void showWeathers(List<WeatherModel> weatherModels) {
        pagerAdapter.setWeatherModels(weatherModels);
        // The swipe hint shows only with more than one page, and only until hideSwipeButton; the
        // flag stays set for the activity's life.
        swipeButton.setVisibility(!swipeHidden && weatherModels.size() > 1 ? View.VISIBLE : View.GONE);
    }

    public void hideSwipeButton() {
        swipeHidden = true;
        swipeButton.setVisibility(View.GONE);
    }

    /** The location chosen in the settings opens its page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a settings result carrying the select action moves the pager. A missing index opens
        // page 0, and the jump is not animated.
        if (requestCode == REQUEST_CODE_SETTINGS && resultCode == RESULT_OK && data != null && ACTION_SELECT_ITEM.equals(data.getAction())) {
            pager.setCurrentItem(data.getIntExtra(EXTRA_CURRENT_ITEM, 0), false);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops every subscription, including loads still running, so their callbacks do not reach
        // this activity after destruction.
        disposables.dispose();
        super.onDestroy();
    }

    /** A page per saved location; its pages are the fragment manager's, the background follows the current one. */
    private class WeatherPagerAdapter extends PagerAdapter {
        /**
         * The adapter keeps its own copy, so later changes to the caller's list show only after
         * another setWeatherModels.
         */
        private final List<WeatherModel> weatherModels = new ArrayList<>();
        /**
         * One transaction collects the adds and removes of a pager update, and finishUpdate
         * commits it.
         */
        private FragmentTransaction transaction;
        private WeatherFragment current;

        void setWeatherModels(List<WeatherModel> models) {
            weatherModels.clear();
            weatherModels.addAll(models);
            notifyDataSetChanged();
            // The background is read again from the current page, whose model getItemPosition may
            // have replaced during notifyDataSetChanged.
            if (current != null) {
                background.setImageResource(WeatherModel.getBackground(current.getBackgroundName()));
            }
        }

        @Override
        public int getCount() {
            return weatherModels.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (transaction == null) {
                transaction = getFragmentManager().beginTransaction();
            }
            WeatherFragment fragment = WeatherFragment.newInstance(weatherModels.get(position));
            fragment.update(weatherModels.get(position));
            transaction.add(container.getId(), fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null) {
                transaction = getFragmentManager().beginTransaction();
            }
            transaction.remove((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Only a change of page resets the background.
            if (current != object) {
                current = (WeatherFragment) object;
                if (current != null) {
                    background.setImageResource(WeatherModel.getBackground(current.getBackgroundName()));
                }
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                // Runs at once, so the fragments' views exist when isViewFromObject is asked.
                // Allowing state loss lets it run after the state is saved.
                transaction.commitNowAllowingStateLoss();
                transaction = null;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }

        @Override
        public int getItemPosition(Object object) {
            WeatherFragment fragment = (WeatherFragment) object;
            // Pages are matched to models with equals. A model no longer in the list removes its
            // page; a kept one also goes into the arguments, so a recreated fragment starts from
            // it.
            int position = weatherModels.indexOf(fragment.getWeatherModel());
            if (position < 0) {
                return POSITION_NONE;
            }
            fragment.getArguments().putParcelable(BUNDLE_WEATHER, weatherModels.get(position));
            fragment.update(weatherModels.get(position));
            return position;
        }
    }
}
