package com.dorvilor.commerce;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

/** Stand-in for the vendored SDK's checkout summary: the cart's lines, shipping and tax, and their total. */
public class TransactionSummary {
    private final String transactionId;
    private final ShoppingCart cart;
    private final Number shipping, tax;
    private final TransactionResult result;

    public TransactionSummary(String transactionId, ShoppingCart cart, Number shipping, Number tax, TransactionResult result) {
        this.transactionId = transactionId;
        this.cart = cart;
        this.shipping = shipping;
        this.tax = tax;
        this.result = result;
    }

    public Number getTotal() {
        double total = shipping.doubleValue() + tax.doubleValue();
        for (ProductItem item : cart.getItems()) total += item.price.doubleValue() * item.quantity;
        return total;
    }

    public Currency getCurrency() {
        List<ProductItem> items = cart.getItems();
        return items.isEmpty() ? Currency.getInstance(Locale.getDefault()) : items.get(0).currency;
    }

    public String getTransactionId() { return transactionId; }
    public ShoppingCart getShoppingCart() { return cart; }
    public List<ProductItem> getProducts() { return cart.getItems(); }
    public Number getShipping() { return shipping; }
    public Number getTax() { return tax; }
    public TransactionResult getResult() { return result; }
}
