/*
 * RxJava Function that casts each incoming item to Boolean, forwards it to the service's
 * _lambda$null$32 and returns that method's result. The cast keeps the item a Boolean reference;
 * any unboxing happens only inside the service method.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Function;

final class BaseImageServiceLambda35 implements Function {
    private final BaseImageService service;

    private BaseImageServiceLambda35(BaseImageService baseImageService) {
        this.service = baseImageService;
    }

    private static Function get$Lambda(BaseImageService baseImageService) {
        return new BaseImageServiceLambda35(baseImageService);
    }

    public static Function lambdaFactory$(BaseImageService baseImageService) {
        return new BaseImageServiceLambda35(baseImageService);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        return this.service._lambda$null$32((Boolean) obj);
    }
}
