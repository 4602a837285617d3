package com.welrovik.ultralabtools.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.Theme;

public abstract class BaseAbstractFragment<T extends BaseTransactionHandler> extends Fragment {
    public String TAG = "logd in: " + getClass().getSimpleName();
    protected T transactionHandler;
    /**
     * Null until onViewCreated.
     */
    protected View view;
    protected Context context;
    protected boolean isAttached = false;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement T. Any other host throws ClassCastException here on attach.
        transactionHandler = (T) context;
        isAttached = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
    }

    @Override
    public void onDetach() {
        isAttached = false;
        super.onDetach();
    }

    /**
     * Does nothing until the fragment has been attached.
     */
    public void onBackPressed() {
        if (transactionHandler != null) {
            transactionHandler.goBack();
        }
    }

    public abstract void showProgress(boolean show);

    protected Theme getDialogTheme() {
        return Theme.LIGHT;
    }
}
