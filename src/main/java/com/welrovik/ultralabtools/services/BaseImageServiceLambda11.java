/*
 * Supplies one shared, stateless RxJava Consumer that prints the stack trace of each Throwable it
 * receives; any other value fails the cast with ClassCastException.
 */
package com.welrovik.ultralabtools.services;

import io.reactivex.functions.Consumer;


final class BaseImageServiceLambda11 implements Consumer {
  private static final BaseImageServiceLambda11 instance = new BaseImageServiceLambda11();
  
  private BaseImageServiceLambda11() {
  }
  
  public static Consumer lambdaFactory$() {
    return instance;
  }
  
  @Override
  public void accept(Object paramObject)
  {
    ((Throwable)paramObject).printStackTrace();
  }
}
