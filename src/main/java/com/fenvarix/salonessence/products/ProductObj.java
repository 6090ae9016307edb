/*
 * Mutable cart item holding an id, name, unit price and quantity. The id and name start as empty
 * strings, and the price and quantity start at zero until set.
 */
package com.fenvarix.salonessence.products;

public class ProductObj {
    String id = "";
    String name = "";
    float price;
    int quantity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
