/*
 * Binds one BaseImageService instance to its method _lambda$retrieveFilters$30 and exposes it as
 * an RxJava Consumer, so each emitted List is handed to that service; nothing is returned.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Consumer;

import java.util.List;

final class BaseImageServiceLambda29 implements Consumer {
  private final BaseImageService service;
  
  private BaseImageServiceLambda29(BaseImageService paramBaseImageService)
  {
    service = paramBaseImageService;
  }
  
  private static Consumer getLambda(BaseImageService paramBaseImageService)
  {
    return new BaseImageServiceLambda29(paramBaseImageService);
  }
  
  public static Consumer lambdaFactory$(BaseImageService paramBaseImageService)
  {
    return new BaseImageServiceLambda29(paramBaseImageService);
  }
  
  @Override
  public void accept(Object paramObject)
  {
    try {
      // Any throwable from the target leaves accept unchanged, because rethrow throws it with its
      // checked type hidden from the compiler.
      service._lambda$retrieveFilters$30((List)paramObject);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
