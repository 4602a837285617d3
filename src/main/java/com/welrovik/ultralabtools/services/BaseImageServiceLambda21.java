/*
 * Binds a FiltersDownloadListener to the static BaseImageService._lambda$downloadPack$18 and
 * exposes it as an RxJava Consumer of a List, handing each emitted list to the target along with
 * that listener.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Consumer;

import java.util.List;

final class BaseImageServiceLambda21 implements Consumer {
  /**
   * Set once in the constructor; each lambdaFactory$ call builds a new consumer, so different
   * listeners never share an instance.
   */
  private final BaseImageService.FiltersDownloadListener listener;
  
  private BaseImageServiceLambda21(BaseImageService.FiltersDownloadListener paramFiltersDownloadListener)
  {
    listener = paramFiltersDownloadListener;
  }
  
  private static Consumer getlambda(BaseImageService.FiltersDownloadListener paramFiltersDownloadListener)
  {
    return new BaseImageServiceLambda21(paramFiltersDownloadListener);
  }
  
  public static Consumer lambdaFactory$(BaseImageService.FiltersDownloadListener paramFiltersDownloadListener)
  {
    return new BaseImageServiceLambda21(paramFiltersDownloadListener);
  }
  
  @Override
  public void accept(Object paramObject)
  {
    try {
      BaseImageService._lambda$downloadPack$18(listener, (List)paramObject);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
