/*
 * Holds only the download listener. In run() it forwards that listener to the static
 * BaseImageService$1._lambda$onCancel$3, so a cancel notification can be queued and executed later
 * on whatever thread runs it.
 */
package com.welrovik.ultralabtools.services;

final class BaseImageServiceLambda1x4 implements Runnable {
    private final BaseImageService.FiltersDownloadListener listener;

    private BaseImageServiceLambda1x4(BaseImageService.FiltersDownloadListener filtersDownloadListener) {
        this.listener = filtersDownloadListener;
    }

    private static Runnable get$Lambda(BaseImageService.FiltersDownloadListener filtersDownloadListener) {
        return new BaseImageServiceLambda1x4(filtersDownloadListener);
    }

    /**
     * Creates a new wrapper on every call, even though the wrapper carries a single reference.
     */
    public static Runnable lambdaFactory$(BaseImageService.FiltersDownloadListener filtersDownloadListener) {
        return new BaseImageServiceLambda1x4(filtersDownloadListener);
    }

    @Override
    public void run() {
        BaseImageService$1._lambda$onCancel$3(this.listener);
    }
}
