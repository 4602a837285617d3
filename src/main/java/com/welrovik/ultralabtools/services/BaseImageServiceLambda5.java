/*
 * RxJava Function that pairs a string captured at creation with each incoming item, cast to
 * String. It returns the result of the static BaseImageService._lambda$getStoreDetailData$6 for
 * the two, with the captured string passed first and the item second.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Function;

final class BaseImageServiceLambda5 implements Function {
    private final String str;

    private BaseImageServiceLambda5(String str) {
        this.str = str;
    }

    private static Function get$Lambda(String str) {
        return new BaseImageServiceLambda5(str);
    }

    public static Function lambdaFactory$(String str) {
        return new BaseImageServiceLambda5(str);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        return BaseImageService._lambda$getStoreDetailData$6(this.str, (String) obj);
    }
}
