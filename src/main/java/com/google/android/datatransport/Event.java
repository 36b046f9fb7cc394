package com.google.android.datatransport;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class Event<T> {

  public abstract Integer a();

  public abstract T b();

  public abstract Priority c();

  public abstract ProductData d();

  /** Creates an event with {@link Priority#DEFAULT} priority, no code and no product data. */
  public static <T> Event<T> e(T payload) {
    return new AutoValue_Event<>(null, payload, Priority.DEFAULT, null);
  }

  /** Creates an event with {@link Priority#DEFAULT} priority, no code and the given product data. */
  public static <T> Event<T> f(
      T payload, ProductData productData) {
    return new AutoValue_Event<>(null, payload, Priority.DEFAULT, productData);
  }

  /** Creates an event with {@link Priority#HIGHEST} priority, no code and no product data. */
  public static <T> Event<T> g(T payload) {
    return new AutoValue_Event<>(null, payload, Priority.HIGHEST, null);
  }
}
