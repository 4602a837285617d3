/*
 * RxJava Consumer that receives a Throwable and forwards it to the static
 * BaseImageService._lambda$download$9. It passes it together with a download listener and a
 * MaterialDialog captured at creation.
 */
package com.welrovik.ultralabtools.services;

import com.afollestad.materialdialogs.MaterialDialog;

import io.reactivex.functions.Consumer;

final class BaseImageServiceLambda8 implements Consumer {
    private final BaseImageService.FiltersDownloadListener listener;
    /**
     * Captured alongside the listener, so the same dialog reference reaches the target no matter
     * when the error arrives.
     */
    private final MaterialDialog dialog;

    private BaseImageServiceLambda8(BaseImageService.FiltersDownloadListener filtersDownloadListener, MaterialDialog materialDialog) {
        this.listener = filtersDownloadListener;
        this.dialog = materialDialog;
    }

    private static Consumer get$Lambda(BaseImageService.FiltersDownloadListener filtersDownloadListener, MaterialDialog materialDialog) {
        return new BaseImageServiceLambda8(filtersDownloadListener, materialDialog);
    }

    public static Consumer lambdaFactory$(BaseImageService.FiltersDownloadListener filtersDownloadListener, MaterialDialog materialDialog) {
        return new BaseImageServiceLambda8(filtersDownloadListener, materialDialog);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // The argument order is listener, dialog, then the received Throwable. A non-Throwable
        // item fails the cast before the target runs.
        BaseImageService._lambda$download$9(this.listener, this.dialog, (Throwable) obj);
    }
}
