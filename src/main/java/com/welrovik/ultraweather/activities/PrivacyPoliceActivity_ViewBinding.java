package com.welrovik.ultraweather.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrovik.ultraweather.R;

/**
 * Binds the activity's root view and back click; every id is required and a missing one throws
 * with the field or method name.
 */
public class PrivacyPoliceActivity_ViewBinding implements Unbinder {
    private PrivacyPoliceActivity target;

    private View viewPrivacyPoliceBack;

    @UiThread
    public PrivacyPoliceActivity_ViewBinding(final PrivacyPoliceActivity target, View source) {
        this.target = target;

        View view;
        target.root = Utils.findRequiredViewAsType(source, R.id.activity_privacy_police, "field 'root'", CoordinatorLayout.class);
        view = Utils.findRequiredView(source, R.id.privacy_police_back, "method 'back'");
        viewPrivacyPoliceBack = view;
        // Debouncing drops a second click before the next frame, so back runs once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PrivacyPoliceActivity target = this.target;
        // Unbinding is allowed only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;

        // The listener captures the activity, so it is cleared along with the view reference.
        viewPrivacyPoliceBack.setOnClickListener(null);
        viewPrivacyPoliceBack = null;
    }
}
