package com.dorvilor.commerce;

import com.dorvilor.analytics.AnalyticsEvent;
import com.dorvilor.analytics.AnalyticsEventKind;
import com.dorvilor.analytics.AnalyticsVariable;
import com.dorvilor.analytics.VariableScope;
import com.dorvilor.analytics.VariableSource;
import com.dorvilor.analytics.VariableType;
import com.dorvilor.otto.EventBus;
import com.dorvilor.otto.event.ArtisanEventOccured;

import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Stand-in for the vendored SDK's cart line: a product, its price and quantity, which posts its own commerce events. */
public class ProductItem {
    final String id;
    final Number price;
    final Currency currency;
    int quantity;
    private final String description, category, subCategory, subSubCategory;
    private final Map<String, String> meta;

    public ProductItem(String id, Number price, int quantity, String description) {
        this(id, price, Currency.getInstance(Locale.getDefault()), quantity, description, null, null, null, null);
    }

    public ProductItem(String id, Number price, Currency currency, int quantity, String description,
                       String category, String subCategory, String subSubCategory, Map<String, String> meta) {
        this.id = id;
        this.price = price;
        this.currency = currency;
        this.quantity = quantity;
        this.description = description;
        this.category = category;
        this.subCategory = subCategory;
        this.subSubCategory = subSubCategory;
        this.meta = meta;
    }

    public void trackEvent(String eventName) {
        post(eventName, null);
    }

    public void trackTransactionResult(String result, AnalyticsVariable transaction) {
        post(result, transaction);
    }

    private void post(String action, AnalyticsVariable extra) {
        Set<AnalyticsVariable> vars = new HashSet<AnalyticsVariable>();
        if (meta != null)
            for (Map.Entry<String, String> entry : meta.entrySet()) vars.add(custom(entry.getKey(), entry.getValue(), VariableType.STRING));
        vars.add(custom("product-id", id, VariableType.STRING));
        vars.add(custom("price", String.valueOf(price), VariableType.FLOAT));
        vars.add(custom("quantity", String.valueOf(quantity), VariableType.FLOAT));
        vars.add(custom("currency-code", currency.getCurrencyCode(), VariableType.STRING));
        if (category != null) vars.add(custom("category", category, VariableType.STRING));
        if (subCategory != null) vars.add(custom("subCategory", subCategory, VariableType.STRING));
        if (subSubCategory != null) vars.add(custom("subSubCategory", subSubCategory, VariableType.STRING));
        if (extra != null) vars.add(extra);

        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEventKind.TRANSACTION);
        event.setCategory("MobilePayment");
        event.setAction(action);
        event.setLabel(description);
        event.setTimestamp(System.currentTimeMillis());
        event.setVariables(vars);
        EventBus.post(new ArtisanEventOccured(event, true));
    }

    private static AnalyticsVariable custom(String name, String value, VariableType type) {
        return new AnalyticsVariable(name, value, VariableScope.EVENT, type, VariableSource.CUSTOM, true);
    }
}
