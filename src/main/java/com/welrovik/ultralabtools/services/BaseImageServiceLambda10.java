/*
 * Binds a pack id to the static BaseImageService._lambda$setDownloadedPack$11 and exposes it as an
 * RxJava Consumer of a List, so each emitted list is handed over together with that captured id.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Consumer;

import java.util.List;

final class BaseImageServiceLambda10 implements Consumer {
  /**
   * Set once in the constructor and passed unchanged on every accept call.
   */
  private final String packId;
  
  private BaseImageServiceLambda10(String paramString)
  {
    packId = paramString;
  }
  
  private static Consumer getLambda(String packId) {
    return new BaseImageServiceLambda10(packId);
  }
  
  public static Consumer lambdaFactory$(String paramString)
  {
    return new BaseImageServiceLambda10(paramString);
  }
  
  @Override
  public void accept(Object paramObject)
  {
    try {
      BaseImageService._lambda$setDownloadedPack$11(packId, (List)paramObject);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }
  
  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
