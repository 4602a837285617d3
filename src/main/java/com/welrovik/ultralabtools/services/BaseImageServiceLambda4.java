/*
 * RxJava Consumer that receives Throwables. accept casts the received object to Throwable and
 * passes it to the service's _lambda$getStoreData$4. Because it holds the service reference, the
 * service stays reachable for as long as a subscription keeps this Consumer.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Consumer;

final class BaseImageServiceLambda4 implements Consumer {
    private final BaseImageService service;

    private BaseImageServiceLambda4(BaseImageService baseImageService) {
        this.service = baseImageService;
    }

    private static Consumer get$Lambda(BaseImageService baseImageService) {
        return new BaseImageServiceLambda4(baseImageService);
    }

    public static Consumer lambdaFactory$(BaseImageService baseImageService) {
        return new BaseImageServiceLambda4(baseImageService);
    }

    @Override
    public void accept(Object obj) throws Exception {
        this.service._lambda$getStoreData$4((Throwable) obj);
    }
}
