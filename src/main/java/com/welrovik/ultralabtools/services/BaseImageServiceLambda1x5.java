package com.welrovik.ultralabtools.services;

final class BaseImageServiceLambda1x5 implements Runnable {
    private final BaseImageService.FiltersDownloadListener listener;

    private BaseImageServiceLambda1x5(BaseImageService.FiltersDownloadListener filtersDownloadListener) {
        this.listener = filtersDownloadListener;
    }

    private static Runnable get$Lambda(BaseImageService.FiltersDownloadListener filtersDownloadListener) {
        return new BaseImageServiceLambda1x5(filtersDownloadListener);
    }

    public static Runnable lambdaFactory$(BaseImageService.FiltersDownloadListener filtersDownloadListener) {
        return new BaseImageServiceLambda1x5(filtersDownloadListener);
    }

    @Override
    public void run() {
        BaseImageService$1._lambda$onDownloadFinish$4(this.listener);
    }
}
