package com.google.android.datatransport;

import java.util.Objects;

/** Stand-in for transport-api's ProductData (the served aar clashes with this project's Event classes). */
public final class ProductData {
    private final Integer productId;

    public ProductData(Integer productId) {
        this.productId = productId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProductData && Objects.equals(productId, ((ProductData) other).productId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(productId);
    }

    @Override
    public String toString() {
        return "ProductData{productId=" + productId + "}";
    }
}
