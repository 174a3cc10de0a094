/*
 * Keeps one shared shopping cart and transaction id behind a lazily created singleton, and turns
 * product views, cart changes and checkout outcomes into analytics events. Public static methods
 * build ProductItem values and forward to private instance methods on the shared instance, which
 * change the cart and call trackEvent on the product. Every checkout outcome goes through
 * cartCheckoutWithResult, which posts a TRANSACTION event on the EventBus plus one transaction
 * result per product. A fresh cart and id are created only after a purchase.
 */
package com.dorvilor.incodeapi;

import com.dorvilor.analytics.AnalyticsEvent;
import com.dorvilor.analytics.AnalyticsEventKind;
import com.dorvilor.analytics.AnalyticsEventName;
import com.dorvilor.analytics.AnalyticsVariable;
import com.dorvilor.analytics.VariableScope;
import com.dorvilor.analytics.VariableSource;
import com.dorvilor.analytics.VariableType;
import com.dorvilor.commerce.ProductItem;
import com.dorvilor.commerce.ShoppingCart;
import com.dorvilor.commerce.TransactionResult;
import com.dorvilor.commerce.TransactionSummary;
import com.dorvilor.otto.EventBus;
import com.dorvilor.otto.event.ArtisanEventOccured;

import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ArtisanPurchaseWorkflowManager {
	
	/**
	 * Replaced with a new empty cart after each Purchased checkout, so items added later start a
	 * new transaction.
	 */
	private ShoppingCart shoppingCart;
	/**
	 * Random UUID string that stays the same for every checkout report until a Purchased result
	 * resets it, so abandoned, cancelled and failed reports before a purchase share one id.
	 */
	private String transactionId;
	
	/**
	 * Private so the holder below is the only creator; the first cart and id are set here.
	 */
	private ArtisanPurchaseWorkflowManager() {
		initializePurchaseWorkflow();
	}
	
	private void initializePurchaseWorkflow() {
		shoppingCart = new ShoppingCart();
		transactionId = UUID.randomUUID().toString();
	}
	
	/**
	 * Holder idiom: the JVM initializes this class on the first getInstance call, so the instance
	 * is built lazily and exactly once by class initialization.
	 */
	private static class ArtisanPurchaseWorkflowManagerInstanceHolder {
		private static final ArtisanPurchaseWorkflowManager INSTANCE = new ArtisanPurchaseWorkflowManager();
	}
	
	// Singleton pattern
	public static ArtisanPurchaseWorkflowManager getInstance() {
		return ArtisanPurchaseWorkflowManagerInstanceHolder.INSTANCE;
	}
	
	public static void productViewed(String productId, Number price, String productName, String category, String subCategory, String subSubCategory, Map<String, String> meta) {
		// Currency comes from the default locale's country; a locale without a supported country
		// makes Currency.getInstance throw IllegalArgumentException.
		Currency currency = Currency.getInstance(Locale.getDefault());
		productViewed(productId, price, currency, productName, category, subCategory, subSubCategory, meta);
	}
	
	public static void productViewed(String productId, Number price, Currency currency, String productName, String category, String subCategory, String subSubCategory, Map<String, String> meta) {
		// Quantity 0 because a view puts nothing in the cart; the product is only tracked, never
		// stored.
		ProductItem product = new ProductItem(productId, price, currency, 0, productName, category, subCategory, subSubCategory, meta);
		product.trackEvent(AnalyticsEventName.PRODUCT_VIEWED.toString());
	}
	
	public static void addItemToCart(String productIdentifier, Number unitPrice, String unitDescription, String category, String subCategory, String subSubCategory, int quantity, Map<String, String> meta) {
		Currency currency = Currency.getInstance(Locale.getDefault());
		addItemToCart(productIdentifier, unitPrice, currency, unitDescription, category, subCategory, subSubCategory, quantity, meta);
	}
		
	public static void addItemToCart(String productIdentifier, Number unitPrice, Currency currency, String unitDescription, String category, String subCategory, String subSubCategory, int quantity, Map<String, String> meta) {

		ProductItem product = new ProductItem(productIdentifier, unitPrice, currency, quantity, unitDescription, category, subCategory, subSubCategory, meta);
		// Goes through the singleton so every caller adds to the same cart.
		getInstance()._addItemToCart(product);
		
	}
	
	private void _addItemToCart(ProductItem product) {
		shoppingCart.addItem(product);
		product.trackEvent(AnalyticsEventName.PRODUCT_ADDED_TO_CART.toString());
	}
	
	public static void removeItemFromCart(String productIdentifier, Number unitPrice, String unitDescription, int quantity) {
		// Built from identifier, price, quantity and description only, then handed to the shared
		// cart for removal.
		ProductItem product = new ProductItem(productIdentifier, unitPrice, quantity, unitDescription);
		getInstance()._removeItemFromCart(product);
	}
	
	private void _removeItemFromCart(ProductItem product) {
		shoppingCart.removeItem(product);
		product.trackEvent(AnalyticsEventName.PRODUCT_REMOVED_FROM_CART.toString());
	}
	
	public static void emptyCart() {
		getInstance()._emptyCart();
	}
	
	private void _emptyCart() {
		// Each item takes the same path as a single removal, so every item produces its own
		// removed-from-cart event.
		for (ProductItem product : shoppingCart.getItems()) {
			_removeItemFromCart(product);
		}
	}
	
	public static boolean cartIsEmpty() {
		return getInstance()._isCartEmpty();
	}
	
	private boolean _isCartEmpty() {
		return shoppingCart.isEmpty();
	}
	
	public static void cartWasAbandoned() {
		// Non-purchase outcomes report zero shipping and tax and leave the cart and id in place.
		getInstance().cartCheckoutWithResult(TransactionResult.Abandonded, 0, 0);
	}
	
	public static void cartCheckoutWasCancelled() {
		getInstance().cartCheckoutWithResult(TransactionResult.Cancelled, 0, 0);
	}
	
	public static void cartCheckoutFailed() {
		getInstance().cartCheckoutWithResult(TransactionResult.Failed, 0, 0);
	}
	
	public static void cartCheckoutSucceededWithShippingAndTax(Number shipping, Number tax) {
		getInstance().cartCheckoutWithResult(TransactionResult.Purchased, shipping, tax);
	}
	
	/**
	 * Summarizes the current cart under the current transaction id, reports it, and resets state
	 * only for a purchase.
	 */
	private void cartCheckoutWithResult(TransactionResult transactionResult, Number shipping, Number tax) {
		// An empty cart posts nothing, but the purchase check below still runs, so a Purchased
		// call on an empty cart still starts a new id.
		if (!this.shoppingCart.isEmpty()) {
			
			TransactionSummary txnSummary = new TransactionSummary(this.transactionId, this.shoppingCart, shipping, tax, transactionResult);
			
			if (!txnSummary.getShoppingCart().isEmpty()) {
			
				Set<AnalyticsVariable> vars = new HashSet<AnalyticsVariable>();
				vars.add(new AnalyticsVariable("transaction-id", txnSummary.getTransactionId(), VariableScope.EVENT, VariableType.STRING, VariableSource.CUSTOM, true));
				// Numbers become strings through concatenation, so a total of 12.5 is sent as
				// "12.5" while typed as FLOAT.
				vars.add(new AnalyticsVariable("total", txnSummary.getTotal() + "", VariableScope.EVENT, VariableType.FLOAT, VariableSource.CUSTOM, true));
				vars.add(new AnalyticsVariable("shipping", txnSummary.getShipping() + "", VariableScope.EVENT, VariableType.FLOAT, VariableSource.CUSTOM, true));
				vars.add(new AnalyticsVariable("tax", txnSummary.getTax() + "", VariableScope.EVENT, VariableType.FLOAT, VariableSource.CUSTOM, true));
				vars.add(new AnalyticsVariable("currency-code", txnSummary.getCurrency().getCurrencyCode(), VariableScope.EVENT, VariableType.STRING, VariableSource.CUSTOM, true));
				
				AnalyticsEvent transactionEvent = new AnalyticsEvent(AnalyticsEventKind.TRANSACTION);
				transactionEvent.setCategory("MobilePayment");
				// The action is the result's toString, so listeners can tell purchased, cancelled,
				// failed and abandoned apart.
				transactionEvent.setAction(txnSummary.getResult().toString());
				transactionEvent.setLabel(null);
				transactionEvent.setTarget(null);
				transactionEvent.setContext(null);
				transactionEvent.setTimestamp(System.currentTimeMillis());
				
				transactionEvent.setVariables(vars);
				
				EventBus.post(new ArtisanEventOccured(transactionEvent, true));
				
			}
			
			// Each product also reports the result with the same transaction-id variable, which
			// ties the per-product events to the transaction event above.
			for (ProductItem product : txnSummary.getProducts()) {
				product.trackTransactionResult(txnSummary.getResult().toString(), new AnalyticsVariable("transaction-id", txnSummary.getTransactionId(), VariableScope.EVENT, VariableType.STRING, VariableSource.CUSTOM, true));
			}
			
		}
		
		// Only a purchase clears state; after a failure or cancellation the same cart and id stay
		// for a retry.
		if (TransactionResult.Purchased.equals(transactionResult)) {
			// If the transaction was purchased, re-initialize shopping cart and transaction id for the next transaction
			initializePurchaseWorkflow();
		}
		
	}
	
}
