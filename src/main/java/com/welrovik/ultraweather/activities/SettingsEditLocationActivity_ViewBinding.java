package com.welrovik.ultraweather.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrovik.ultraweather.R;

/**
 * Binds the edit-location screen's root, list and name field to the activity, and its add and back
 * buttons to addLocation and back. unbind undoes this once.
 */
public class SettingsEditLocationActivity_ViewBinding implements Unbinder {
    private SettingsEditLocationActivity target;

    private View viewEditLocationAdd;
    private View viewEditLocationBack;

    @UiThread
    public SettingsEditLocationActivity_ViewBinding(final SettingsEditLocationActivity target, View source) {
        this.target = target;

        View view;
        target.root = Utils.findRequiredViewAsType(source, R.id.activity_edit_location, "field 'root'", CoordinatorLayout.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.edit_location_list, "field 'list'", RecyclerView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.edit_location_name, "field 'name'", EditText.class);
        // The description string only names the failing binding in the exception thrown when the
        // view is missing from the layout.
        view = Utils.findRequiredView(source, R.id.edit_location_add, "method 'addLocation'");
        viewEditLocationAdd = view;
        // The debouncing listener drops repeat clicks that arrive before it re-enables itself, so
        // one tap calls addLocation once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addLocation();
            }
        });
        view = Utils.findRequiredView(source, R.id.edit_location_back, "method 'back'");
        viewEditLocationBack = view;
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
        SettingsEditLocationActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
        target.list = null;
        target.name = null;

        // Clearing the listeners stops the buttons from holding the activity through the anonymous
        // classes.
        viewEditLocationAdd.setOnClickListener(null);
        viewEditLocationAdd = null;
        viewEditLocationBack.setOnClickListener(null);
        viewEditLocationBack = null;
    }
}
