/*
 * Wraps a deferred call to the static BaseImageService$1._lambda$onFilterDownloaded$1 in a
 * Runnable. lambdaFactory$ stores a listener, a StoreDetailModel, a MaterialDialog, a string and
 * three ints. run() passes them back in the constructor's exact order. Three of the values are
 * ints, so the compiler cannot catch them being swapped; callers must supply them in the target's
 * parameter order.
 */
package com.welrovik.ultralabtools.services;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrovik.ultralabtools.models.StoreDetailModel;

final class BaseImageServiceLambda1x2 implements Runnable {
    private final BaseImageService.FiltersDownloadListener listener;
    private final StoreDetailModel model;
    private final int i;
    private final int i2;
    private final MaterialDialog dialog;
    private final String str;
    private final int i3;

    private BaseImageServiceLambda1x2(BaseImageService.FiltersDownloadListener filtersDownloadListener, StoreDetailModel storeDetailModel, int i, int i2, MaterialDialog materialDialog, String str, int i3) {
        this.listener = filtersDownloadListener;
        this.model = storeDetailModel;
        this.i = i;
        this.i2 = i2;
        this.dialog = materialDialog;
        this.str = str;
        this.i3 = i3;
    }

    private static Runnable get$Lambda(BaseImageService.FiltersDownloadListener filtersDownloadListener, StoreDetailModel storeDetailModel, int i, int i2, MaterialDialog materialDialog, String str, int i3) {
        return new BaseImageServiceLambda1x2(filtersDownloadListener, storeDetailModel, i, i2, materialDialog, str, i3);
    }

    public static Runnable lambdaFactory$(BaseImageService.FiltersDownloadListener filtersDownloadListener, StoreDetailModel storeDetailModel, int i, int i2, MaterialDialog materialDialog, String str, int i3) {
        return new BaseImageServiceLambda1x2(filtersDownloadListener, storeDetailModel, i, i2, materialDialog, str, i3);
    }

    @Override
    public void run() {
        // No receiver is held because the target is static. run() may be invoked more than once,
        // and each time it repeats the same call with the same captured references.
        BaseImageService$1._lambda$onFilterDownloaded$1(this.listener, this.model, this.i, this.i2, this.dialog, this.str, this.i3);
    }
}
