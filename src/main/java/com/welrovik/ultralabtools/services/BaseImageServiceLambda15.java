/*
 * Binds a BaseImageService and a FiltersDownloadListener to the instance method
 * _lambda$download$14, exposing them as an RxJava Function that maps an emitted List to that
 * method's result. Both references are fixed at construction, so the same listener goes with every
 * list this function sees, and each lambdaFactory$ call builds a new pair.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Function;

import java.util.List;

final class BaseImageServiceLambda15 implements Function {
  private final BaseImageService service;
  private final BaseImageService.FiltersDownloadListener listener;
  
  private BaseImageServiceLambda15(BaseImageService service, BaseImageService.FiltersDownloadListener listener)
  {
    this.service = service;
    this.listener = listener;
  }
  
  private static Function getLambda(BaseImageService paramBaseImageService, BaseImageService.FiltersDownloadListener paramFiltersDownloadListener)
  {
    return new BaseImageServiceLambda15(paramBaseImageService, paramFiltersDownloadListener);
  }
  
  public static Function lambdaFactory$(BaseImageService paramBaseImageService, BaseImageService.FiltersDownloadListener paramFiltersDownloadListener) { return new BaseImageServiceLambda15(paramBaseImageService, paramFiltersDownloadListener); }
  @Override
  public Object apply(Object paramObject) {
    try {
      // Any throwable from the target leaves apply unchanged, because rethrow rethrows it with its
      // checked type erased.
      return service._lambda$download$14(listener, (List)paramObject);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
