/*
 * RxJava Function that adapts the service's _lambda$saveInstalledFilters$33 for use as a mapping
 * step. apply casts each incoming item to Integer and returns whatever the service method returns.
 * An item of another type fails the cast with ClassCastException before the service is reached.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Function;

final class BaseImageServiceLambda31 implements Function {
    private final BaseImageService service;

    private BaseImageServiceLambda31(BaseImageService baseImageService) {
        this.service = baseImageService;
    }

    private static Function get$Lambda(BaseImageService baseImageService) {
        return new BaseImageServiceLambda31(baseImageService);
    }

    public static Function lambdaFactory$(BaseImageService baseImageService) {
        return new BaseImageServiceLambda31(baseImageService);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        return this.service._lambda$saveInstalledFilters$33((Integer) obj);
    }
}
