/*
 * Android dialog cancel listener that routes the cancel event to the service. When the dialog is
 * cancelled, onCancel passes the captured download listener and the cancelled DialogInterface to
 * the service's _lambda$download$7. Both the service and the listener stay referenced for as long
 * as this object is registered on a dialog.
 */
package com.welrovik.ultralabtools.services;

import android.content.DialogInterface;

final class BaseImageServiceLambda6 implements DialogInterface.OnCancelListener {
    private final BaseImageService service;
    private final BaseImageService.FiltersDownloadListener listener;

    private BaseImageServiceLambda6(BaseImageService baseImageService, BaseImageService.FiltersDownloadListener filtersDownloadListener) {
        this.service = baseImageService;
        this.listener = filtersDownloadListener;
    }

    private static DialogInterface.OnCancelListener get$Lambda(BaseImageService baseImageService, BaseImageService.FiltersDownloadListener filtersDownloadListener) {
        return new BaseImageServiceLambda6(baseImageService, filtersDownloadListener);
    }

    public static DialogInterface.OnCancelListener lambdaFactory$(BaseImageService baseImageService, BaseImageService.FiltersDownloadListener filtersDownloadListener) {
        return new BaseImageServiceLambda6(baseImageService, filtersDownloadListener);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // The DialogInterface comes from the framework callback, not from capture, so it is always
        // the dialog that was actually cancelled.
        this.service._lambda$download$7(this.listener, dialogInterface);
    }
}
