/*
 * Maps a StoreDetailModel to whatever BaseImageService.downloadPreview returns, as an RxJava
 * Function bound to the one service instance given at construction.
 */
package com.welrovik.ultralabtools.services;

import com.welrovik.ultralabtools.models.StoreDetailModel;

import io.reactivex.functions.Function;


final class BaseImageServiceLambda18 implements Function {
  private final BaseImageService service;
  
  private BaseImageServiceLambda18(BaseImageService paramBaseImageService)
  {
    service = paramBaseImageService;
  }
  
  private static Function getLambda(BaseImageService paramBaseImageService)
  {
    return new BaseImageServiceLambda18(paramBaseImageService);
  }
  
  public static Function lambdaFactory$(BaseImageService paramBaseImageService)
  {
    return new BaseImageServiceLambda18(paramBaseImageService);
  }
  
  @Override
  public Object apply(Object paramObject)
  {
    // No rethrow wrapper is used here; exceptions from downloadPreview leave apply as they are.
    return service.downloadPreview((StoreDetailModel)paramObject);
  }
}
