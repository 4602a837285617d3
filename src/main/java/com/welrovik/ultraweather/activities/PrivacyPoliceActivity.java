package com.welrovik.ultraweather.activities;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.welrovik.ultraweather.R;

/** The app's privacy policy. */
public class PrivacyPoliceActivity extends BaseActivity {

    @BindView(R.id.activity_privacy_police)
    CoordinatorLayout root;

    @Override
    protected int getFragmentContainer() {
        // This screen gives no fragment container id.
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_police;
    }

    @Override
    protected View getRootView() {
        return root;
    }

    /**
     * Nothing on this screen depends on the connection.
     */
    @Override
    protected void onInternetConnectionChanged(boolean hasInternet) {

    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {

    }

    @OnClick(R.id.privacy_police_back)
    public void back() {
        finish();
    }
}
