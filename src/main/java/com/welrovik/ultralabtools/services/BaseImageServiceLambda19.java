/*
 * Maps a StoreDetailModel to whatever BaseImageService.downloadFilter returns, as an RxJava
 * Function bound to the one service instance given at construction.
 */
package com.welrovik.ultralabtools.services;

import com.welrovik.ultralabtools.models.StoreDetailModel;

import io.reactivex.functions.Function;


final class BaseImageServiceLambda19 implements Function {
  private final BaseImageService service;
  
  private BaseImageServiceLambda19(BaseImageService service)
  {
    this.service = service;
  }
  
  private static Function getLambda(BaseImageService paramBaseImageService)
  {
    return new BaseImageServiceLambda19(paramBaseImageService);
  }
  
  public static Function lambdaFactory$(BaseImageService paramBaseImageService)
  {
    return new BaseImageServiceLambda19(paramBaseImageService);
  }
  
  @Override
  public Object apply(Object paramObject)
  {
    // Called without a try block, so exceptions from downloadFilter leave apply as they are.
    return service.downloadFilter((StoreDetailModel)paramObject);
  }
}
