/*
 * RxJava Action that takes no input. run() calls the static BaseImageService._lambda$download$10
 * with a list, a download listener and a MaterialDialog, all captured when the Action was built.
 * Because an Action receives no argument, everything the target needs must be supplied up front to
 * lambdaFactory$.
 */
package com.welrovik.ultralabtools.services;

import com.afollestad.materialdialogs.MaterialDialog;

import io.reactivex.functions.Action;

import java.util.List;

final class BaseImageServiceLambda9 implements Action {
    private final List list;
    private final BaseImageService.FiltersDownloadListener listener;
    private final MaterialDialog dialog;

    private BaseImageServiceLambda9(List list, BaseImageService.FiltersDownloadListener filtersDownloadListener, MaterialDialog materialDialog) {
        this.list = list;
        this.listener = filtersDownloadListener;
        this.dialog = materialDialog;
    }

    private static Action get$Lambda(List list, BaseImageService.FiltersDownloadListener filtersDownloadListener, MaterialDialog materialDialog) {
        return new BaseImageServiceLambda9(list, filtersDownloadListener, materialDialog);
    }

    public static Action lambdaFactory$(List list, BaseImageService.FiltersDownloadListener filtersDownloadListener, MaterialDialog materialDialog) {
        return new BaseImageServiceLambda9(list, filtersDownloadListener, materialDialog);
    }

    @Override
    public void run() throws Exception {
        // Each invocation repeats the call with the same three references. run() declares throws
        // Exception, so failures from the target propagate to the caller.
        BaseImageService._lambda$download$10(this.list, this.listener, this.dialog);
    }
}
