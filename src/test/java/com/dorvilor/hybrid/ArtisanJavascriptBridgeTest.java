package com.dorvilor.hybrid;

import android.app.Activity;
import android.webkit.WebView;

import com.dorvilor.analytics.AnalyticsEvent;
import com.dorvilor.incodeapi.ArtisanPurchaseWorkflowManager;
import com.dorvilor.otto.BusRecorder;
import com.dorvilor.powerhooks.PowerHookManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Page scripts reach events, commerce, sharing and power hooks through the "Artisan" bridge of a web view. */
@RunWith(RobolectricTestRunner.class)
public class ArtisanJavascriptBridgeTest {
    private BusRecorder bus;
    private ArtisanJavascriptBridge bridge;

    @Before
    public void addBridgeToAPage() {
        // The bridge needs a real activity.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = new WebView(screen);
        ArtisanJavascriptBridge.addArtisanJavascriptInterfaceToWebView(screen, page);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // The object registered under "Artisan" is the name page scripts call.
        bridge = (ArtisanJavascriptBridge) shadowOf(page).getJavascriptInterface("Artisan");
        // The cart is static, so each test starts with it empty.
        ArtisanPurchaseWorkflowManager.emptyCart();
        // Records events posted from here on. It is stopped in stopRecording.
        bus = BusRecorder.start();
    }

    @After
    public void stopRecording() {
        bus.stop();
    }

    @Test
    public void pageCallsAreForwardedToTheSdk() {
        // "Welcome" is the default value that getValueForHookById returns below.
        PowerHookManager.registerVariable("banner", "Banner", "Welcome");

        // The second argument is a JSON string of the event's variables.
        bridge.handleCall("trackEvent", new String[]{"Lesson Opened", "{\"lesson\":\"Skull\"}"});
        // A string price "4.5" is accepted. The numeric quantity 2 is reported as "2", and "eur"
        // becomes "EUR".
        bridge.handleCallWithDictionaryArguments("addItemToCart",
                "{\"product-id\":\"skull\",\"price\":\"4.5\",\"quantity\":2,\"currency-code\":\"eur\",\"description\":\"Skull\"}");
        // "TRUE" counts as success and is recorded as category "Mail", action "Success".
        bridge.handleCall("shareOnServiceType", new String[]{"Mail", "TRUE"});

        List<AnalyticsEvent> events = bus.analyticsEvents();
        assertEquals("Lesson Opened", events.get(0).getAction());
        assertEquals("Skull", BusRecorder.variables(events.get(0)).get("lesson"));
        assertEquals("2", BusRecorder.variables(events.get(1)).get("quantity"));
        assertEquals("EUR", BusRecorder.variables(events.get(1)).get("currency-code"));
        assertTrue(bridge.cartIsNotEmpty());
        assertEquals("Mail", events.get(2).getCategory());
        assertEquals("Success", events.get(2).getAction());
        assertEquals("Welcome", bridge.getValueForHookById(new String[]{"banner"}));
        // The bridge answers with the SDK's version, whatever version the page sends.
        assertEquals("2.4.7", bridge.syncVersions("{\"sdkVersionNumber\":\"1.0\"}"));

        // A numeric price 4.5 matches the string "4.5" added earlier, and quantity 2 empties the
        // cart.
        bridge.handleCallWithDictionaryArguments("removeItemFromCart", "{\"product-id\":\"skull\",\"price\":4.5,\"quantity\":2}");
        assertFalse(bridge.cartIsNotEmpty());
    }

    @Test
    public void malformedPageCallsAreDropped() {
        // Each call below is malformed: a non-numeric price or quantity, non-JSON text, a flag
        // that is neither true nor false, null arguments, or an unknown method. Each is dropped
        // without an event or exception.
        bridge.handleCallWithDictionaryArguments("addItemToCart", "{\"product-id\":\"skull\",\"price\":\"cheap\",\"quantity\":1}");
        bridge.handleCallWithDictionaryArguments("addItemToCart", "{\"product-id\":\"skull\",\"price\":1,\"quantity\":\"many\"}");
        bridge.handleCallWithDictionaryArguments("productViewed", "not json");
        bridge.handleCall("shareOnServiceType", new String[]{"Mail", "maybe"});
        bridge.handleCall("trackEvent", null);
        bridge.handleCall("noSuchMethod", new String[]{"x"});

        assertFalse(bridge.cartIsNotEmpty());
        assertTrue(bus.analyticsEvents().isEmpty());
        // The call takes a variant and an experiment; a single argument yields false.
        assertFalse(bridge.isCurrentVariant(new String[]{"only one"}));
    }
}
