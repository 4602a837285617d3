package com.welrovik.ultralabtools.fragments;

import android.os.Bundle;
import android.view.View;

import com.welrovik.ultralabtools.services.BaseAbstractService;

/**
 * Implemented by the host activity. Fragments reach it by casting their context.
 */
public interface BaseTransactionHandler {

    void requestService(BaseAbstractService.Requester requester);

    boolean hasInternetConnection();

    void changeFragment(Bundle args, BaseAbstractFragment f);

    void clearCache();

    void goBack();

    void showMessage(String message);

    void showMessageWithAction(String message, String action, View.OnClickListener clickListener);
}
