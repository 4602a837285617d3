/*
 * Binds a FiltersDownloadListener to the static BaseImageService._lambda$downloadPack$17 and
 * exposes it as an RxJava Consumer, so each emitted StoreDetailModel is passed on together with
 * that listener. Nothing is returned; the target's side effects are the whole result, and its
 * exceptions propagate unchanged through rethrow.
 */
package com.welrovik.ultralabtools.services;

import com.welrovik.ultralabtools.models.StoreDetailModel;

import io.reactivex.functions.Consumer;


final class BaseImageServiceLambda20 implements Consumer {
  /**
   * Fixed at construction and passed along with every model this consumer accepts.
   */
  private final BaseImageService.FiltersDownloadListener listener;
  
  private BaseImageServiceLambda20(BaseImageService.FiltersDownloadListener paramFiltersDownloadListener)
  {
    listener = paramFiltersDownloadListener;
  }
  
  private static Consumer getLambda(BaseImageService.FiltersDownloadListener paramFiltersDownloadListener)
  {
    return new BaseImageServiceLambda20(paramFiltersDownloadListener);
  }
  
  public static Consumer lambdaFactory$(BaseImageService.FiltersDownloadListener paramFiltersDownloadListener)
  {
    return new BaseImageServiceLambda20(paramFiltersDownloadListener);
  }
  
  @Override
  public void accept(Object paramObject)
  {
    try {
      BaseImageService._lambda$downloadPack$17(listener, (StoreDetailModel)paramObject);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
