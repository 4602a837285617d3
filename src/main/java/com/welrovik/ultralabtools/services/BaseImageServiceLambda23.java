/*
 * Binds one BaseImageService instance to its method _lambda$downloadPack$20 and exposes it as an
 * RxJava Function that maps an emitted List to that method's result.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Function;

import java.util.List;

final class BaseImageServiceLambda23 implements Function {
  /**
   * The target is an instance method, so the service must be captured here rather than called
   * statically.
   */
  private final BaseImageService service;
  
  private BaseImageServiceLambda23(BaseImageService paramBaseImageService)
  {
    service = paramBaseImageService;
  }
  
  private static Function getLambda(BaseImageService paramBaseImageService)
  {
    return new BaseImageServiceLambda23(paramBaseImageService);
  }
  
  public static Function lambdaFactory$(BaseImageService paramBaseImageService)
  {
    return new BaseImageServiceLambda23(paramBaseImageService);
  }
  
  @Override
  public Object apply(Object paramObject)
  {
    try {
      return service._lambda$downloadPack$20((List)paramObject);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
