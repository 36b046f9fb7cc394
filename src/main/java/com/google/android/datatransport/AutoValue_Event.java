/*
 * Immutable value class for Event. The constructor rejects a null payload or priority, while code
 * and productData may be null. equals, hashCode and toString cover all four fields. equals
 * compares through the Event accessors, so it matches any Event with equal values whatever its
 * class.
 */
package com.google.android.datatransport;

final class AutoValue_Event<T> extends Event<T> {
  private final Integer code;
  private final T payload;
  private final Priority priority;
  private final ProductData productData;

  AutoValue_Event(
      Integer code,
      T payload,
      Priority priority,
      ProductData productData) {
    this.code = code;
    if (payload == null) {
      throw new NullPointerException("Null payload");
    }
    this.payload = payload;
    if (priority == null) {
      throw new NullPointerException("Null priority");
    }
    this.priority = priority;
    this.productData = productData;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof Event) {
      Event<?> that = (Event<?>) obj;
      // Nullable fields count null against null as equal; payload and priority are non-null from
      // construction, so equals is called on them directly.
      return ((this.code == null) ? (that.a() == null) : this.code.equals(that.a()))
          && (this.payload.equals(that.b()))
          && (this.priority.equals(that.c()))
          && ((this.productData == null) ? (that.d() == null) : this.productData.equals(that.d()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying the running value by 1000003 and XOR-ing in the
    // field's hash, with null counting as 0, and int overflow wraps. For example, a null code
    // turns 1 into 1000003 after the first step.
    int hashCode = 1;
    hashCode *= 1000003;
    hashCode ^= (code == null) ? 0 : code.hashCode();
    hashCode *= 1000003;
    hashCode ^= payload.hashCode();
    hashCode *= 1000003;
    hashCode ^= priority.hashCode();
    hashCode *= 1000003;
    hashCode ^= (productData == null) ? 0 : productData.hashCode();
    return hashCode;
  }

  @Override
  public Integer a() {
    return code;
  }

  @Override
  public T b() {
    return payload;
  }

  @Override
  public Priority c() {
    return priority;
  }

  @Override
  public ProductData d() {
    return productData;
  }

  @Override
  public String toString() {
    return "Event{"
        + "code=" + code + ", "
        + "payload=" + payload + ", "
        + "priority=" + priority + ", "
        + "productData=" + productData
        + "}";
  }
}
