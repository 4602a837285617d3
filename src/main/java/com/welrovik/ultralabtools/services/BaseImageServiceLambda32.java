/*
 * RxJava Function bound to a service, a list and a file, all captured at creation. For each
 * emitted item it casts the item to List and calls the service's _lambda$saveDownloadedFilters$34
 * with the captured list, the captured file and that item, then returns the result downstream.
 * Every item passing through the same instance shares the captured list and file.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;

final class BaseImageServiceLambda32 implements Function {
    private final BaseImageService service;
    private final List list;
    private final File file;

    private BaseImageServiceLambda32(BaseImageService baseImageService, List list, File file) {
        this.service = baseImageService;
        this.list = list;
        this.file = file;
    }

    private static Function get$Lambda(BaseImageService baseImageService, List list, File file) {
        return new BaseImageServiceLambda32(baseImageService, list, file);
    }

    public static Function lambdaFactory$(BaseImageService baseImageService, List list, File file) {
        return new BaseImageServiceLambda32(baseImageService, list, file);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // The emitted list is passed last, after the captured list and file.
        return this.service._lambda$saveDownloadedFilters$34(this.list, this.file, (List) obj);
    }
}
