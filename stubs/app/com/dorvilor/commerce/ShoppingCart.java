package com.dorvilor.commerce;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for the vendored SDK's shopping cart: products by id with their quantities. */
public class ShoppingCart {
    private final List<ProductItem> items = new ArrayList<ProductItem>();

    public synchronized void addItem(ProductItem product) {
        for (ProductItem item : items) {
            if (item.id.equals(product.id)) {
                item.quantity += product.quantity;
                return;
            }
        }
        items.add(product);
    }

    /** Takes the product's quantity off the cart line with the same id; a line that would empty goes, unchanged. */
    public synchronized void removeItem(ProductItem product) {
        for (Iterator<ProductItem> it = items.iterator(); it.hasNext(); ) {
            ProductItem item = it.next();
            if (item.id.equals(product.id)) {
                if (item.quantity <= product.quantity) it.remove();
                else item.quantity -= product.quantity;
                return;
            }
        }
    }

    public synchronized List<ProductItem> getItems() {
        return new ArrayList<ProductItem>(items);
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }
}
