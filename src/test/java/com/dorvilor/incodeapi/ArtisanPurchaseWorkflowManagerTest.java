package com.dorvilor.incodeapi;

import com.dorvilor.analytics.AnalyticsEvent;
import com.dorvilor.analytics.AnalyticsEventKind;
import com.dorvilor.otto.BusRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The purchase workflow's commerce events and the social sharing event. */
@RunWith(RobolectricTestRunner.class)
public class ArtisanPurchaseWorkflowManagerTest {
    private static final Currency EUR = Currency.getInstance("EUR");
    private BusRecorder bus;

    @Before
    public void emptyCartAndRecord() {
        // The cart is static and outlives tests; it is emptied before recording starts, so its
        // removal events stay out of this recording.
        ArtisanPurchaseWorkflowManager.emptyCart();
        bus = BusRecorder.start();
    }

    @After
    public void stopRecording() {
        bus.stop();
    }

    /**
     * Returns the last match in posting order, or null when none matches.
     */
    private static AnalyticsEvent lastOfKind(List<AnalyticsEvent> events, AnalyticsEventKind kind, String category) {
        AnalyticsEvent found = null;
        for (AnalyticsEvent event : events) if (event.getKind() == kind && category.equals(event.getCategory())) found = event;
        return found;
    }

    @Test
    public void checkoutPostsTheTransactionWithItsTotalAndStartsANewCart() {
        ArtisanPurchaseWorkflowManager.addItemToCart("skull", 4.5, EUR, "Skull model", "Models", null, null, 2, null);
        ArtisanPurchaseWorkflowManager.addItemToCart("heart", 3.0, EUR, "Heart model", "Models", null, null, 1, null);
        ArtisanPurchaseWorkflowManager.removeItemFromCart("skull", 4.5, "Skull model", 1);
        assertFalse(ArtisanPurchaseWorkflowManager.cartIsEmpty());

        // Total 10.0 = skull 4.5 × (2 − 1) + heart 3.0 × 1 + shipping 2.0 + tax 0.5.
        ArtisanPurchaseWorkflowManager.cartCheckoutSucceededWithShippingAndTax(2.0, 0.5);

        // The transaction is found by its "total" variable rather than by position among the
        // per-item events.
        AnalyticsEvent transaction = null;
        for (AnalyticsEvent event : bus.analyticsEvents())
            if (BusRecorder.variables(event).containsKey("total")) transaction = event;
        assertEquals("MobilePayment", transaction.getCategory());
        assertEquals("Purchased", transaction.getAction());
        Map<String, String> variables = BusRecorder.variables(transaction);
        assertEquals("10.0", variables.get("total"));
        assertEquals("EUR", variables.get("currency-code"));
        List<AnalyticsEvent> events = bus.analyticsEvents();
        // Posting order: 0 and 1 are the two additions, 2 the removal.
        assertEquals("PRODUCT_ADDED_TO_CART", events.get(0).getAction());
        assertEquals("PRODUCT_REMOVED_FROM_CART", events.get(2).getAction());
        // The last event posted carries the transaction's own id, tying it to the purchase.
        assertEquals(variables.get("transaction-id"), BusRecorder.variables(events.get(events.size() - 1)).get("transaction-id"));
        assertTrue(ArtisanPurchaseWorkflowManager.cartIsEmpty());
    }

    @Test
    public void failedCheckoutKeepsTheCartAndAnEmptyCartPostsNoTransaction() {
        ArtisanPurchaseWorkflowManager.addItemToCart("brain", 9.0, EUR, "Brain model", null, null, null, 2, null);
        // A failed checkout keeps the items for another attempt.
        ArtisanPurchaseWorkflowManager.cartCheckoutFailed();
        assertFalse(ArtisanPurchaseWorkflowManager.cartIsEmpty());

        ArtisanPurchaseWorkflowManager.emptyCart();
        int posted = bus.analyticsEvents().size();
        // Emptying posts one removal per item, carrying its whole quantity, here 2.
        AnalyticsEvent removed = bus.analyticsEvents().get(posted - 1);
        assertEquals("PRODUCT_REMOVED_FROM_CART", removed.getAction());
        assertEquals("2", BusRecorder.variables(removed).get("quantity"));
        ArtisanPurchaseWorkflowManager.cartWasAbandoned();
        // Abandoning an already empty cart posts nothing.
        assertEquals(posted, bus.analyticsEvents().size());
    }

    @Test
    public void sharingPostsTheServiceAndOutcome() {
        // false records a failed share; the service name becomes the category.
        ArtisanSocialSharingManager.shareOnServiceType("Twitter", false, Collections.singletonMap("model", "Skull"));

        AnalyticsEvent shared = lastOfKind(bus.analyticsEvents(), AnalyticsEventKind.SOCIAL_SHARING, "Twitter");
        assertEquals("Failed", shared.getAction());
        assertEquals("Skull", BusRecorder.variables(shared).get("model"));
    }
}
