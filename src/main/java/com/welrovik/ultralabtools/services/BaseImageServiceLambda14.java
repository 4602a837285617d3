/*
 * Turns a String into whatever BaseImageService.getStoreDetailData returns for it, as an RxJava
 * Function bound to one service instance; apply has no try block, so exceptions pass straight out
 * of it.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Function;


final class BaseImageServiceLambda14 implements Function {
  private final BaseImageService service;
  
  private BaseImageServiceLambda14(BaseImageService service)
  {
    this.service = service;
  }
  
  private static Function getLambda(BaseImageService service) {
    return new BaseImageServiceLambda14(service);
  }
  
  public static Function lambdaFactory$(BaseImageService paramBaseImageService) {
    return new BaseImageServiceLambda14(paramBaseImageService);
  }
  
  @Override
  public Object apply(Object paramObject)
  {
    return service.getStoreDetailData((String)paramObject);
  }
}
