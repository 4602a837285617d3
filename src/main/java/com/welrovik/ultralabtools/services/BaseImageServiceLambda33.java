/*
 * RxJava Function that holds only the service. apply casts each upstream item to List and returns
 * the result of the service's _lambda$saveDownloadedFilters$35 for it. A non-List item fails the
 * cast before the service method is called.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Function;

import java.util.List;

final class BaseImageServiceLambda33 implements Function {
    private final BaseImageService service;

    private BaseImageServiceLambda33(BaseImageService baseImageService) {
        this.service = baseImageService;
    }

    private static Function get$Lambda(BaseImageService baseImageService) {
        return new BaseImageServiceLambda33(baseImageService);
    }

    public static Function lambdaFactory$(BaseImageService baseImageService) {
        return new BaseImageServiceLambda33(baseImageService);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        return this.service._lambda$saveDownloadedFilters$35((List) obj);
    }
}
