/*
 * Runnable that captures a download listener and a string and, when run, passes both to the static
 * BaseImageService$1._lambda$onDownloadError$2. This lets that error callback be scheduled rather
 * than called at once.
 */
package com.welrovik.ultralabtools.services;

final class BaseImageServiceLambda1x3 implements Runnable {
    private final BaseImageService.FiltersDownloadListener listener;
    private final String str;

    private BaseImageServiceLambda1x3(BaseImageService.FiltersDownloadListener filtersDownloadListener, String str) {
        this.listener = filtersDownloadListener;
        this.str = str;
    }

    private static Runnable get$Lambda(BaseImageService.FiltersDownloadListener filtersDownloadListener, String str) {
        return new BaseImageServiceLambda1x3(filtersDownloadListener, str);
    }

    public static Runnable lambdaFactory$(BaseImageService.FiltersDownloadListener filtersDownloadListener, String str) {
        return new BaseImageServiceLambda1x3(filtersDownloadListener, str);
    }

    @Override
    public void run() {
        // The arguments go in the order listener, then string, which matches the factory's
        // parameters.
        BaseImageService$1._lambda$onDownloadError$2(this.listener, this.str);
    }
}
