/*
 * Packages one deferred call as a Runnable. The factory captures a BaseImageService$1 instance and
 * six values. run() later hands the six values, in the order they were captured, to that
 * instance's _lambda$onPackDownloaded$0. The call can therefore be posted elsewhere and made later
 * with the same captured references.
 */
package com.welrovik.ultralabtools.services;

import com.afollestad.materialdialogs.MaterialDialog;

final class BaseImageServiceLambda1x1 implements Runnable {
    private final BaseImageService.FiltersDownloadListener listener;
    private final String str;
    private final int i;
    private final MaterialDialog dialog;
    private final String str2;
    private final int i2;
    /**
     * This is the receiver of the forwarded call. The sibling Runnables for filter, error and
     * cancel events call static methods and hold no receiver, but this target is an instance
     * method.
     */
    private final BaseImageService$1 outer;

    private BaseImageServiceLambda1x1(BaseImageService$1 outer, BaseImageService.FiltersDownloadListener filtersDownloadListener, String str, int i, MaterialDialog materialDialog, String str2, int i2) {
        this.outer = outer;
        this.listener = filtersDownloadListener;
        this.str = str;
        this.i = i;
        this.dialog = materialDialog;
        this.str2 = str2;
        this.i2 = i2;
    }

    private static Runnable get$Lambda(BaseImageService$1 outer, BaseImageService.FiltersDownloadListener filtersDownloadListener, String str, int i, MaterialDialog materialDialog, String str2, int i2) {
        return new BaseImageServiceLambda1x1(outer, filtersDownloadListener, str, i, materialDialog, str2, i2);
    }

    /**
     * Each call builds a new instance and checks no argument. A null outer fails only when run()
     * dereferences it.
     */
    public static Runnable lambdaFactory$(BaseImageService$1 outer, BaseImageService.FiltersDownloadListener filtersDownloadListener, String str, int i, MaterialDialog materialDialog, String str2, int i2) {
        return new BaseImageServiceLambda1x1(outer, filtersDownloadListener, str, i, materialDialog, str2, i2);
    }

    @Override
    public void run() {
        this.outer._lambda$onPackDownloaded$0(this.listener, this.str, this.i, this.dialog, this.str2, this.i2);
    }
}
