// Stand-in for play-services-analytics' ecommerce Product, which no registry serves: it only keeps
// what the app sets, under the library's own names, for the analytics stand-in to log.
package com.google.android.gms.analytics.ecommerce;

public class Product {

    private String id, name, category;
    private double price;
    private int quantity;

    public Product setId(String id) {
        this.id = id;
        return this;
    }

    public Product setName(String name) {
        this.name = name;
        return this;
    }

    public Product setCategory(String category) {
        this.category = category;
        return this;
    }

    public Product setPrice(double price) {
        this.price = price;
        return this;
    }

    public Product setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    @Override
    public String toString() {
        return "Product{id=" + id + ", name=" + name + ", category=" + category + ", price=" + price
                + ", quantity=" + quantity + "}";
    }
}
