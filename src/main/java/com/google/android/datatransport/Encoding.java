/*
 * Value type for an encoding name. b() is the only way to create one, and the constructor refuses
 * null. Equality and hash depend on the name alone, so two instances made from the same name are
 * interchangeable.
 */
package com.google.android.datatransport;

import java.util.Objects;

public final class Encoding {
  private final String name;

  private Encoding(String name) {
    Objects.requireNonNull(name, "name is null");
    this.name = name;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Encoding)) {
      return false;
    }
    return name.equals(((Encoding) other).name);
  }

  /** Creates an instance from the encoding name. */
  public static Encoding b(String name) {
    return new Encoding(name);
  }

  /** Gets the name of this encoding. */
  public String a() {
    return name;
  }

  @Override
  public int hashCode() {
    return 1000003 ^ name.hashCode();
  }

  @Override
  public String toString() {
    return "Encoding{name=\"" + name + "\"}";
  }
}
