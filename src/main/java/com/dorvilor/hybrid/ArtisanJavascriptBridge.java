/*
 * Exposes a Java object to scripts running in a WebView so that the page can report product, cart,
 * tracking, experiment, profile and sharing actions to static manager classes. The static
 * installer registers a bridge instance and enables JavaScript. Calls arrive as a method name plus
 * either a JSON object string (handleCallWithDictionaryArguments) or a positional string array
 * (handleCall). Each dispatcher matches the name in an if/else chain, converts and checks the text
 * arguments with the private helpers, and then either forwards to a manager or logs with Log and
 * returns. A few annotated methods return values straight to the page, and the only instance state
 * is the hosting activity and the last SDK version string the page sent.
 */
package com.dorvilor.hybrid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorvilor.analytics.AnalyticsEvent;
import com.dorvilor.analytics.AnalyticsEventKind;
import com.dorvilor.analytics.AnalyticsVariable;
import com.dorvilor.analytics.VariableScope;
import com.dorvilor.analytics.VariableSource;
import com.dorvilor.analytics.VariableType;
import com.dorvilor.incodeapi.ArtisanExperimentManager;
import com.dorvilor.incodeapi.ArtisanLocationValue;
import com.dorvilor.incodeapi.ArtisanProfileManager;
import com.dorvilor.incodeapi.ArtisanPurchaseWorkflowManager;
import com.dorvilor.incodeapi.ArtisanSocialSharingManager;
import com.dorvilor.incodeapi.ArtisanTrackingManager;
import com.dorvilor.json.JsonSerializer;
import com.dorvilor.manager.ArtisanManager;
import com.dorvilor.otto.EventBus;
import com.dorvilor.otto.event.ArtisanEventOccured;
import com.dorvilor.powerhooks.PowerHookManager;
import com.dorvilor.utils.ArtisanDebug;
import com.dorvilor.utils.ScreenshotControl;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Instances carry no cart or profile data of their own; every action is delegated to static
 * managers, so any number of bridges in different web views report into the same shared state.
 */
public class ArtisanJavascriptBridge {
    /**
     * Only the class of this activity is read, to build the screen name used by element and
     * page-view events; the reference is held for as long as the WebView keeps the bridge.
     */
    private Activity activity;
    /**
     * Starts empty and is overwritten only when syncVersions receives a usable sdkVersionNumber.
     */
    private String sdkVersion = "";

    /**
     * Protected, so in this file bridges are created only through
     * addArtisanJavascriptInterfaceToWebView, which binds each one to a single activity.
     */
    protected ArtisanJavascriptBridge(Activity activity){
        this.activity = activity;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void addArtisanJavascriptInterfaceToWebView(Activity activity, WebView webView){
        webView.addJavascriptInterface(
                new ArtisanJavascriptBridge(activity),
                "Artisan");

        // Without this no page script runs, so the registered interface could never be called.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Handles the calls whose arguments come as one JSON object string, keyed by names such as
     * "product-id", "price" and "currency-code". WebView invokes annotated methods on its own
     * background thread, not the UI thread. Each branch parses the JSON itself and returns early,
     * with a log line, if the text cannot be parsed or the price or quantity is unusable.
     */
    @JavascriptInterface
    public void handleCallWithDictionaryArguments(String methodName, String jsonString){
        if(methodName.equals("productViewed")){
            Map<String, Object> params;
            try {
                // A parse failure aborts the whole call, so no partial product-viewed record is
                // made.
                params = JsonSerializer.getInstance().fromJson(jsonString, HashMap.class);
            } catch(Exception E) {
                Log.e("ARTISAN_ERROR", "Hybrid productViewed method failed to parse the given params. Failed to mark product as viewed.");
                return;
            }
            // product-id must be a JSON string or absent; absence leaves productId null and it is
            // still forwarded.
            String productId = (String)params.get("product-id");
            Object rawPrice = params.get("price");
            Number price;
            // Price may come as text or as a JSON number. For example "19.99" is parsed to the
            // Double 19.99, 19.99 as a number is kept as given, and a missing price, "abc" or any
            // other type logs an error and nothing is recorded.
            if (rawPrice != null && rawPrice instanceof String){
                try{
                    price = Double.parseDouble((String)rawPrice);
                } catch (Exception E) {
                    Log.e("ARTISAN_ERROR", "Invalid price value passed to productViewed "+rawPrice );
                    return;
                }
            } else if(rawPrice != null && rawPrice instanceof Number) {
                price = (Number)rawPrice;
            } else {
                Log.e("ARTISAN_ERROR", "Invalid price value passed to productViewed "+rawPrice );
                return;
            }
            String productDescription = (String)params.get("description");
            String category = (String)params.get("category");
            String subCategory = (String)params.get("subCategory");
            String subSubCategory = (String)params.get("subSubCategory");
            String currencyCode = (String)params.get("currency-code");
            Map<String, String> productInfo = null;

            try {
                // The cast only fails if productInfo is not a map at all; in that case the error
                // is logged, productInfo stays null and the call still goes ahead.
                productInfo = params.get("productInfo") != null ? (Map<String, String>)params.get("productInfo") : null;
            } catch (Exception e) {
                Log.e("ARTISAN_ERROR", "Error parsing product info passed to addItemToCart. Item was not added to cart.");
            }


            // A missing currency, or the text "null", selects the overload without a currency. A
            // present code must name a known ISO 4217 currency after upper-casing, so "usd"
            // becomes USD, while an unknown code such as "XYZ" drops the event instead of falling
            // back to the currency-less overload.
            if(isNotNullString(currencyCode)){
                if(isValidCurrencyCode(currencyCode)){
                    ArtisanPurchaseWorkflowManager.productViewed(productId,
                            price,
                            Currency.getInstance(currencyCode.toUpperCase(Locale.US)),
                            productDescription,
                            category,
                            subCategory,
                            subSubCategory,
                            productInfo);
                } else {
                    Log.e("ARTISAN_ERROR", "Error parsing currency passed to productViewed. Product not marked as viewed.");
                }
            } else {
                ArtisanPurchaseWorkflowManager.productViewed(productId,
                        price,
                        productDescription,
                        category,
                        subCategory,
                        subSubCategory,
                        productInfo);
            }
        } else if(methodName.equals("addItemToCart")){
            Map<String, Object> params;
            try {
                // Same parse-then-return rule as productViewed: unreadable JSON means nothing is
                // added to the cart.
                params = JsonSerializer.getInstance().fromJson(jsonString, HashMap.class);
            } catch(Exception E) {
                Log.e("ARTISAN_ERROR", "Hybrid addToCartMethod method failed to parse the given params. Failed to mark product as added to cart.");
                return;
            }
            String productId = (String)params.get("product-id");
            Object rawPrice = params.get("price");
            Number price;
            // Price follows the same rules as in productViewed: a numeric string is parsed to a
            // Double, a JSON number is passed through, and anything else ends the call.
            if (rawPrice != null && rawPrice instanceof String){
                try{
                    price = Double.parseDouble((String)rawPrice);
                } catch (Exception E) {
                    Log.e("ARTISAN_ERROR", "Invalid price value passed to removeItemFromCart "+rawPrice );
                    return;
                }
            } else if(rawPrice != null && rawPrice instanceof Number) {
                price = (Number)rawPrice;
            } else {
                Log.e("ARTISAN_ERROR", "Invalid price value passed to addToCartMethod "+rawPrice );
                return;
            }

            String productDescription = (String)params.get("description");
            String category = (String)params.get("category");
            String subCategory = (String)params.get("subCategory");
            String subSubCategory = (String)params.get("subSubCategory");
            String currencyCode = (String)params.get("currency-code");
            // The initial 0 is never forwarded; every path below either assigns a parsed quantity
            // or returns.
            Integer quantity = 0;
            Object rawQuantity = params.get("quantity");
            // Quantity accepts three forms: "3" is parsed with Integer.parseInt, a Double such as
            // 2.9 is truncated to 2 by intValue, and an Integer is used as is. A missing value,
            // "2.5" as text, or any other numeric type such as Long ends the call with no item
            // added.
            if (rawQuantity != null && rawQuantity instanceof String){
                try{
                    quantity = Integer.parseInt((String)rawQuantity);
                } catch (Exception E) {
                    Log.e("ARTISAN_ERROR", "Invalid quantity value passed to removeItemFromCart"+rawQuantity );
                    return;
                }
            } else if (rawQuantity != null && rawQuantity instanceof Double){
                quantity = ((Double)rawQuantity).intValue();
            } else if(rawQuantity != null && rawQuantity instanceof Integer) {
                quantity = (Integer) rawQuantity;
            } else {
                Log.e("ARTISAN_ERROR", "Invalid price value passed to removeItemFromCart"+rawQuantity );
                return;
            }
            Map<String, String> productInfo = null;

            try {
                productInfo = params.get("productInfo") != null ? (Map<String, String>)params.get("productInfo") : null;
            } catch (Exception e) {
                Log.e("ARTISAN_ERROR", "Error parsing product info passed to addItemToCart. Item was not added to cart.");
            }

            // Currency is handled as in productViewed: absent selects the overload without it,
            // present but unknown drops the add entirely.
            if(isNotNullString(currencyCode)){
                if(isValidCurrencyCode(currencyCode)){
                    ArtisanPurchaseWorkflowManager.addItemToCart(productId,
                            price,
                            Currency.getInstance(currencyCode.toUpperCase(Locale.US)),
                            productDescription,
                            category,
                            subCategory,
                            subSubCategory,
                            quantity,
                            productInfo);
                } else {
                    Log.e("ARTISAN_ERROR", "Error parsing curreny passed to addItemToCart. Item was not added to cart.");
                }
            } else {
                ArtisanPurchaseWorkflowManager.addItemToCart(productId,
                        price,
                        productDescription,
                        category,
                        subCategory,
                        subSubCategory,
                        quantity,
                        productInfo);
            }
        } else if(methodName.equals("removeItemFromCart")){
            Map<String, Object> params;
            try {
                // Parse failure again aborts the call; only product-id, price, description and
                // quantity are read from the parsed map for a removal.
                params = JsonSerializer.getInstance().fromJson(jsonString, HashMap.class);
            } catch(Exception E) {
                Log.e("ARTISAN_ERROR", "Hybrid productViewed method failed to parse the given params. Failed to mark product as viewed.");
                return;
            }
            String productId = (String)params.get("product-id");
            Object rawPrice = params.get("price");
            Number price;
            // Price uses the same text-or-number conversion as the other two branches.
            if (rawPrice != null && rawPrice instanceof String){
                try{
                    price = Double.parseDouble((String)rawPrice);
                } catch (Exception E) {
                    Log.e("ARTISAN_ERROR", "Invalid price value passed to removeItemFromCart "+rawPrice );
                    return;
                }
            } else if(rawPrice != null && rawPrice instanceof Number) {
                price = (Number)rawPrice;
            } else {
                Log.e("ARTISAN_ERROR", "Invalid price value passed to removeItemFromCart "+rawPrice );
                return;
            }

            String productDescription = (String)params.get("description");
            Integer quantity = 0;
            Object rawQuantity = params.get("quantity");
            // Quantity uses the same String, Double or Integer conversion as addItemToCart, with
            // 1.7 truncating to 1.
            if (rawQuantity != null && rawQuantity instanceof String){
                try{
                    quantity = Integer.parseInt((String)rawQuantity);
                } catch (Exception E) {
                    Log.e("ARTISAN_ERROR", "Invalid quantity value passed to removeItemFromCart"+rawQuantity );
                    return;
                }
            } else if (rawQuantity != null && rawQuantity instanceof Double){
                quantity = ((Double)rawQuantity).intValue();
            } else if(rawQuantity != null && rawQuantity instanceof Integer) {
                quantity = (Integer) rawQuantity;
            } else {
                Log.e("ARTISAN_ERROR", "Invalid quantity value passed to removeItemFromCart"+rawQuantity );
                return;
            }

            // The removal is sent without currency or category data, even if the JSON carried
            // them.
            ArtisanPurchaseWorkflowManager.removeItemFromCart(productId,
                    price,
                    productDescription,
                    quantity);
        } else{
            // Unknown names are logged and otherwise ignored, so a page calling a newer method
            // name does not throw into the JavaScript side.
            Log.e("ARTISAN_ERROR", "JavascriptBridge handleCallWithDictionaryArguments - Unimplemented method:"+methodName);
        }
    }

    /**
     * Handles calls whose arguments come as a positional string array. Each branch first checks
     * the array length with hasRequiredArgs; a null or short array logs one generic error and the
     * call does nothing. Extra trailing elements are ignored unless a branch reads them as
     * optional arguments.
     */
    @JavascriptInterface
    public void handleCall(String methodName, String[] args){
        if(methodName.equals("trackEvent")) {
            // Only the event name is required. args[1] is an optional JSON object of user info:
            // when absent or "null" an empty map is sent, and when it cannot be parsed the event
            // is not tracked at all. args[2] to args[4] are optional description, product id and
            // category, passed as null when the array is shorter.
            if(hasRequiredArgs(1, args)){
                String eventName = args[0];
                HashMap<String, String> userInfo = new HashMap<>();
                if(args.length > 1 && isNotNullString(args[1])) {
                    try {
                        userInfo = JsonSerializer.getInstance().fromJson(args[1], HashMap.class);
                    } catch (Exception E) {
                        Log.e("ARTISAN_ERROR", "Error parameters passed to trackEvent. Failed to track event.");
                        return;
                    }
                }

                String productDescription = args.length > 2 ? args[2] : null;
                String productId = args.length > 3 ? args[3] : null;
                String category = args.length > 4 ? args[4] : null;
                ArtisanTrackingManager.trackEvent(eventName, userInfo, productDescription, productId, category);
            }
        } else if(methodName.equals("trackWebViewElementEvent")) {
            if(hasRequiredArgs(2, args)){
                String eventName = args[0];
                // parseJsonMap never throws and returns an empty map for null, "null" or
                // unparseable text, so the lookups below yield null rather than failing.
                Map<String, String> elementInfo = parseJsonMap(args[1]); //should return HashMap with url, uniqueIdentifier, elementType

                AnalyticsEvent event = new AnalyticsEvent(AnalyticsEventKind.EVENT);
                event.setVariables(new HashSet<AnalyticsVariable>());
                // The url variable is created even when the map has no url, in which case its
                // value is null.
                AnalyticsVariable urlVariable = new AnalyticsVariable("url",
                        elementInfo.get("url"),
                        VariableScope.EVENT,
                        VariableType.STRING,
                        VariableSource.CUSTOM);
                event.getVariables().add(urlVariable);

                String elementUniqueIdentifier = elementInfo.get("uniqueIdentifier");
                // Without a unique identifier the event is built but never posted, so element
                // events without an id are dropped silently.
                if(elementUniqueIdentifier != null) {
                    String elementType = elementInfo.get("elementType");
                    // The screen name is the activity's canonical class name plus "-WebView", for
                    // example com.example.MainActivity-WebView, which keeps web view events apart
                    // from native screens of the same activity.
                    event.setScreenName(activity.getClass().getCanonicalName()+"-WebView");
                    event.setElementId(elementUniqueIdentifier);
                    event.setElementType(elementType);
                    event.setEventName(eventName);
                    event.setTimestamp(System.currentTimeMillis());
                    EventBus.post(new ArtisanEventOccured(event, true));
                }
            }
        } else if(methodName.equals("trackPageView")) {
            if(hasRequiredArgs(1, args)){
                // The event name is the raw argument prefixed with "url:", so a page at /cart
                // produces "url:/cart".
                String urlString = "url:"+args[0];
                final AnalyticsEvent event = new AnalyticsEvent(urlString, AnalyticsEventKind.PAGEVIEW);
                event.setTimestamp(System.currentTimeMillis());
                event.setPageViewScreenName(activity.getClass().getCanonicalName()+"-WebView");
                // While ArtisanManager.started is false the post is made from a new thread after a
                // 500 ms sleep instead of at once. The delayed post happens whether or not started
                // has become true by then, and only an interrupted sleep prevents it.
                if(!ArtisanManager.started) {
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(500);
                                EventBus.post(new ArtisanEventOccured(event, true));
                            } catch (InterruptedException e) {
                                ArtisanDebug.e("Sleeping the pageview thread didn't go well");
                            }
                        }
                    });
                    t.start();
                } else {
                    EventBus.post(new ArtisanEventOccured(event, true));
                }
            }
        } else if(methodName.equals("setTargetReachedForExperiment")) {
            if(hasRequiredArgs(1, args)){
                String experimentId = args[0];
                // A second argument selects the two-argument overload; with only the experiment id
                // the one-argument form is used.
                if(args.length > 1){
                    ArtisanExperimentManager.setTargetReachedForExperiment(experimentId, args[1]);
                } else {
                    ArtisanExperimentManager.setTargetReachedForExperiment(experimentId);
                }
            }
        } else if(methodName.equals("setExperimentViewedForExperiment")) {
            if(hasRequiredArgs(1, args)){
                ArtisanExperimentManager.setExperimentViewedForExperiment(args[0]);
            }
        }
        //ArtisanProfileManager methods;
        else if(methodName.equals("setSharedUserId")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setSharedUserId(args[0]);
            }
        } else if(methodName.equals("setUserAge")) {
            if(hasRequiredArgs(1, args)){
                String integerString = args[0];
                // Only whole numbers in int range pass: "42" sets age 42, while "42.0", "forty" or
                // a null element are rejected with a log and no age is set.
                if(isInteger(integerString)){
                    ArtisanProfileManager.setUserAge(Integer.parseInt(integerString));
                }
            }
        } else if(methodName.equals("setGender")) {
            if(hasRequiredArgs(1, args)){
                // Matching ignores case, so "MALE", "Female" and "na" are accepted; any other text
                // logs an error and leaves the gender unchanged.
                String gender = args[0].toLowerCase(Locale.ENGLISH);
                if(gender.equals("male")){
                    ArtisanProfileManager.setGender(ArtisanProfileManager.Gender.Male);
                } else if(gender.equals("female")){
                    ArtisanProfileManager.setGender(ArtisanProfileManager.Gender.Female);
                } else if(gender.equals("na")){
                    ArtisanProfileManager.setGender(ArtisanProfileManager.Gender.NA);
                } else{
                    Log.e("", "Attempted to set gender with an invalid string. String should case-insensitive equal \"Male\", \"Female\", or \"NA\"");
                }
            }
        } else if(methodName.equals("setUserPrefix")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserPrefix(args[0]);
            }
        } else if(methodName.equals("setUserFirstName")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserFirstName(args[0]);
            }
        } else if(methodName.equals("setUserMiddleName")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserMiddleName(args[0]);
            }
        } else if(methodName.equals("setUserLastName")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserLastName(args[0]);
            }
        } else if(methodName.equals("setUserSuffix")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserSuffix(args[0]);
            }
        } else if(methodName.equals("setUserEmail")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserEmail(args[0]);
            }
        } else if(methodName.equals("setUserPhoneNumber")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserPhoneNumber(args[0]);
            }
        } else if(methodName.equals("setUserCompanyName")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserCompany(args[0]);
            }
        } else if(methodName.equals("setFirstSeen")) {
            if(hasRequiredArgs(1, args)){
                String dateString = args[0];
                try {
                    // parseDate throws ParseException for text it cannot read; that is logged and
                    // the first-seen date is not set.
                    ArtisanProfileManager.setUserFirstSeen(ScreenshotControl.parseDate(dateString));
                } catch (ParseException e) {
                    Log.e("", "Attempted to set date time value with an invalid string:"+dateString);
                }
            }
        } else if(methodName.equals("setSignUpDate")) {
            if(hasRequiredArgs(1, args)){
                String dateString = args[0];
                try {
                    // Same date handling as setFirstSeen: an unreadable date leaves the sign-up
                    // date untouched.
                    ArtisanProfileManager.setUserSignUpDate(ScreenshotControl.parseDate(dateString));
                } catch (ParseException e) {
                    Log.e("", "Attempted to set date time value with an invalid string:"+dateString);
                }
            }
        } else if(methodName.equals("setUserTwitterName")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserTwitterName(args[0]);
            }
        } else if(methodName.equals("setUserFacebook")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserFacebook(args[0]);
            }
        } else if(methodName.equals("setUserUrl")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserUrl(args[0]);
            }
        } else if(methodName.equals("setOptedOutOfPush")) {
            if(hasRequiredArgs(1, args)){
                String booleanString = args[0];
                // The flag must read "true" or "false" in any case, so "TRUE" sets true, while
                // "yes" or "1" is rejected with a log and no change is made.
                if(isBooleanString(booleanString)){
                    ArtisanProfileManager.setOptedOutOfPush(parseBoolean(booleanString));
                }
            }
        } else if(methodName.equals("setOptedOutOfText")) {
            if(hasRequiredArgs(1, args)){
                String booleanString = args[0];
                // Same true/false rule as setOptedOutOfPush.
                if(isBooleanString(booleanString)){
                    ArtisanProfileManager.setOptedOutOfText(parseBoolean(booleanString));
                }
            }
        } else if(methodName.equals("setOptedOutOfEmail")) {
            if(hasRequiredArgs(1, args)){
                String booleanString = args[0];
                // Same true/false rule as setOptedOutOfPush.
                if(isBooleanString(booleanString)){
                    ArtisanProfileManager.setOptedOutOfEmail(parseBoolean(booleanString));
                }
            }
        } else if(methodName.equals("setUserStreetAddress")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserStreetAddress(args[0]);
            }
        } else if(methodName.equals("setUserStreetAddress2")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserStreetAddress2(args[0]);
            }
        } else if(methodName.equals("setUserCity")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserCity(args[0]);
            }
        } else if(methodName.equals("setUserStateProvince")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserStateProvince(args[0]);
            }
        } else if(methodName.equals("setUserCountry")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserCountry(args[0]);
            }
        } else if(methodName.equals("setUserPostalCode")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserPostalCode(args[0]);
            }
        } else if(methodName.equals("setUserReferralSource")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserReferralSource(args[0]);
            }
        } else if(methodName.equals("setUserAvatarURL")) {
            if(hasRequiredArgs(1, args)){
                ArtisanProfileManager.setUserAvatarURL(args[0]);
            }
        } else if(methodName.equals("setStringValue")) {
            if(hasRequiredArgs(2, args)){
                String varName = args[0];
                String stringVal = args[1];
                // The value is stored exactly as given, with no conversion or checks beyond the
                // argument count.
                ArtisanProfileManager.setStringValue(varName, stringVal);
            }
        } else if(methodName.equals("setNumberValue")) {
            if(hasRequiredArgs(2, args)){
                String varName = args[0];
                String numberString = args[1];
                try{
                    // Parsing uses US conventions, so "1,234.5" gives 1234.5 regardless of the
                    // device locale. NumberFormat.parse reads from the start of the text and stops
                    // at the first character it cannot use, so "12abc" yields 12; whole numbers
                    // may come back as a Long and others as a Double.
                    NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
                    Number number = numberFormat.parse(numberString);
                    ArtisanProfileManager.setNumberValue(varName, number);
                } catch (NumberFormatException nfe) {
                    Log.e("", "Attempted to set number value with an invalid string. String should be parseable as a number");
                } catch (ParseException pe) {
                    Log.e("", "Error parsing string into number");
                }

            }
        } else if(methodName.equals("setDateTimeValue")) {
            if(hasRequiredArgs(2, args)){
                String varName = args[0];
                String dateTimeString = args[1];
                try {
                    // The date text goes through the same parseDate as the profile dates, and an
                    // unreadable value is logged and not stored.
                    ArtisanProfileManager.setDateTimeValue(varName, ScreenshotControl.parseDate(dateTimeString));
                } catch (ParseException e) {
                    Log.e("", "Attempted to set date time value with an invalid string:"+dateTimeString);
                }
            }
        } else if(methodName.equals("setLocationValue")) {
            if(hasRequiredArgs(3, args)){
                String varName = args[0];
                String lat = args[1];
                String lon = args[2];
                // Both coordinates must parse as doubles before either is used; they are passed on
                // without range limits, so "91" is accepted as a latitude here.
                if(isDouble(lat) && isDouble(lon)){
                    double latitude = Double.parseDouble(lat);
                    double longitude = Double.parseDouble(lon);
                    ArtisanProfileManager.setLocationValue(varName, new ArtisanLocationValue(latitude, longitude));
                } else {
                    Log.e("", "Attempted to set location with invalid string(s):"+lat+","+lon);
                }
            }
        } else if(methodName.equals("clearProfile")) {
            // Takes no arguments and never checks args, so it runs even when the array is null.
            ArtisanProfileManager.clearProfile();
        } else if(methodName.equals("clearVariableValue")) {
            if(hasRequiredArgs(1, args)){
                String varName = args[0];
                ArtisanProfileManager.clearVariableValue(varName);
            }

            //Cart Item Events;
        } else if(methodName.equals("emptyCart")) {
            // This and the next three cart events take no arguments and ignore args entirely.
            ArtisanPurchaseWorkflowManager.emptyCart();
        } else if(methodName.equals("cartWasAbandoned")) {
            ArtisanPurchaseWorkflowManager.cartWasAbandoned();
        } else if(methodName.equals("cartCheckoutWasCancelled")) {
            ArtisanPurchaseWorkflowManager.cartCheckoutWasCancelled();
        } else if(methodName.equals("cartCheckoutFailed")) {
            ArtisanPurchaseWorkflowManager.cartCheckoutFailed();
        } else if(methodName.equals("cartCheckoutSucceeded")) {
            if(hasRequiredArgs(2, args)){
                String shipping = args[0];
                String tax = args[1];
                // Both amounts must parse as doubles, for example "5.00" and "0.43". If either
                // fails, isDouble has already logged it and no checkout success is reported.
                if(isDouble(shipping) && isDouble(tax)){
                    double shippingAmount = Double.parseDouble(shipping);
                    double taxAmount = Double.parseDouble(tax);
                    ArtisanPurchaseWorkflowManager.cartCheckoutSucceededWithShippingAndTax(shippingAmount,
                            taxAmount);
                }
            }
        } else if(methodName.equals("shareOnServiceType")) {
            if(hasRequiredArgs(2, args)){
                String serviceType = args[0];
                String booleanString = args[1];
                if(isBooleanString(booleanString)){
                    boolean success = parseBoolean(booleanString);

                    // Optional third argument is a JSON metadata object. If it is present but
                    // cannot be parsed, metadata stays null and the three-argument overload is
                    // still called with null rather than falling back to the two-argument form.
                    if(args.length > 2 && isNotNullString(args[2])){
                        Map<String, String> metadata = null;
                        try {
                            metadata = JsonSerializer.getInstance().fromJson(args[2], HashMap.class);
                        } catch(Exception E) {
                            Log.e("", "Error parsing string into JSON");
                        }
                        ArtisanSocialSharingManager.shareOnServiceType(serviceType, success, metadata);
                    } else {
                        ArtisanSocialSharingManager.shareOnServiceType(serviceType, success);
                    }

                }
            }
        }
        else {
            Log.e("ARTISAN_ERROR", "JavascriptBridge handleCall - Unimplemented method:" + methodName);
        }
    }

    @JavascriptInterface
    public String syncVersions(String jsonData) {
        Map<String, Object> params;
        try {
            params = JsonSerializer.getInstance().fromJson(jsonData, HashMap.class);
        } catch (Exception E) {
            Log.e("ARTISAN_ERROR", "Hybrid syncVersions method failed to parse the given params. Failed to sync sdk versions.");
            return "";
        }
        if (isNotNullString(params.get("sdkVersionNumber"))) {
            sdkVersion = (String) params.get("sdkVersionNumber");
        }
        return "2.4.7";
    }

    @JavascriptInterface
    public boolean cartIsNotEmpty() { return !ArtisanPurchaseWorkflowManager.cartIsEmpty(); }

    /**
     * Uses Double.parseDouble as the test, so it accepts forms like " 3.5 ", "1e3", "NaN" and
     * "Infinity"; text that fails or a null value logs an error and gives false.
     */
    private static boolean isDouble(String possibleDouble){
        boolean result = false;
        try{
            Double.parseDouble(possibleDouble);
            result = true;
        } catch (NumberFormatException nfe){
            Log.e("", "Attempted to set double value with an invalid string. String should be parseable as a double");
        } catch (NullPointerException npe){
            Log.e("", "Attempted to set double value with null object");
        }
        return result;
    }

    /**
     * Upper-cases with Locale.US before the lookup, so "eur" passes. Currency.getInstance throws
     * IllegalArgumentException for codes it does not know, which becomes false; null and "null"
     * are rejected before the lookup.
     */
    private static boolean isValidCurrencyCode(String maybeCurrency){
        boolean result = false;
        try{
            if(isNotNullString(maybeCurrency)){
                Currency.getInstance(maybeCurrency.toUpperCase(Locale.US));
                result = true;
            } else {
                Log.e("ARTISAN_ERROR", "Attempted to set currency code with a null object");
            }
        } catch (IllegalArgumentException iae){
            Log.e("ARTISAN_ERROR", "Attempted to set currency code with an invalid string. String should follow ISO 4217 standards");
        }
        return result;
    }

    /**
     * Integer.parseInt also throws NumberFormatException for null and for values outside int
     * range, so "2147483648" and null both give false.
     */
    private static boolean isInteger(String possibleInteger){
        boolean result;
        try{
            Integer.parseInt(possibleInteger);
            result = true;
        } catch (NumberFormatException nfe){
            Log.e("", "Attempted to set integer value with an invalid string. String should be parseable as an integer");
            result = false;
        }
        return result;
    }

    /**
     * Checks only the array length, not its elements, so an array of two nulls passes a
     * requirement of two.
     */
    private static boolean hasRequiredArgs(int numberRequired, String[] args){
        boolean result;
        if(args != null && args.length >= numberRequired){
            result = true;
        } else {
            Log.e("ARTISAN_ERROR", "Hybrid method call received invalid arguments.");
            result = false;
        }
        return result;
    }

    /**
     * Calls parseBoolean purely for its exceptions: IllegalArgumentException for text other than
     * true/false, NullPointerException for null.
     */
    private static boolean isBooleanString(String possibleBoolean){
        boolean result = false;
        try{
            parseBoolean(possibleBoolean);
            result = true;
        } catch (IllegalArgumentException iae){
            Log.e("", "Attempted to set success value with an invalid string. String should case insensitive be equal to 'true' or 'false'");
        } catch (NullPointerException npe){
            Log.e("", "Attempted to set success value with null object");
        }
        return result;
    }

    /**
     * Case-insensitive: "True" gives true and "FALSE" gives false. Any other text throws
     * IllegalArgumentException, and null throws NullPointerException, so callers check with
     * isBooleanString first.
     */
    private static boolean parseBoolean(String possibleBoolean){
        boolean result;
        if(possibleBoolean.toLowerCase(Locale.US).equals("true")){
            result = true;
        } else if(possibleBoolean.toLowerCase(Locale.US).equals("false")){
            result = false;
        } else {
            throw new IllegalArgumentException();
        }
        return result;
    }

    @JavascriptInterface
    public String getValueForHookById(String[] args){
        String res = null;
        if(hasRequiredArgs(1, args)){
            res = PowerHookManager.getVariableValue(args[0]);
        }
        return res;
    }

    @JavascriptInterface
    public String getPushToken(){
        return ArtisanProfileManager.getPushToken();
    }

    @JavascriptInterface
    public String getArtisanId(){
        return ArtisanProfileManager.getArtisanId();
    }

    @JavascriptInterface
    public boolean isCurrentVariant(String[] args){
        if(hasRequiredArgs(2, args)){
            return ArtisanExperimentManager.isCurrentVariantForExperiment(args[0], args[1]);
        } else {
            return false;
        }
    }

    /**
     * Always returns a map and never null: an empty one when the input is null, "null" or not
     * valid JSON, so callers can call get without a null check.
     */
    private static HashMap<String, String> parseJsonMap(String jsonMapString){
        HashMap<String, String> parsedMap = new HashMap<String, String>();
        try {
            if(isNotNullString(jsonMapString)) {
                parsedMap = JsonSerializer.getInstance().fromJson(jsonMapString, HashMap.class);
            }
        } catch(Exception E) {
            Log.e("", "Error parsing string into JSON");
        }
        return parsedMap;
    }

    /**
     * Treats both a Java null and the four-character text "null" as missing; an empty string
     * counts as present.
     */
    private static boolean isNotNullString(Object o) {
        return o != null && !"null".equals(o);
    }
}
