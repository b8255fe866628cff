/* Stand-in for Play Billing, which no registry here serves: it answers unpaid; no purchase is made or listed. */
package com.android.billingclient.api;

import java.util.List;

/**
 * Carries the product ids of a details query; unlike the library, it drops each product's type.
 */
public class QueryProductDetailsParams {
    private List<Product> products;

    public List<Product> getProductList() { return products; }
    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final QueryProductDetailsParams p = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> list) { p.products = list; return this; }
        public QueryProductDetailsParams build() { return p; }
    }

    public static class Product {
        private String id;

        public String getProductId() { return id; }
        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private final Product p = new Product();

            public Builder setProductId(String id) { p.id = id; return this; }
            public Builder setProductType(String type) { return this; }
            public Product build() { return p; }
        }
    }
}
