/*
 * Stand-in for the app store's billing service, which is not rebuilt here. Every purchase answers
 * unpaid; only a test's own call to setPaidForTest makes purchases go through, each with a new
 * order id and purchase token.
 */
package billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class StoreBilling {
    private static boolean _paid = false;

    public static void setPaidForTest(boolean paid) {
        _paid = paid;
    }

    /** The purchase record of the product, or null when the purchase is not paid. */
    public static JSONObject purchase(String productId) {
        if (!_paid) return null;
        try {
            String token = UUID.randomUUID().toString();
            return new JSONObject().put("product_id", productId).put("order_id", "order-" + token.substring(0, 8))
                    .put("purchase_token", token).put("purchase_time", String.valueOf(System.currentTimeMillis()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
