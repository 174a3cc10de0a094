/*
 * Shows the user's subscription on a fullscreen screen, reading the plan name and its JSON details
 * from shared preferences. When the group branch is taken it hides the purchase, expiry and
 * days-left rows and shows fixed group-account text. The other branch parses the start and end
 * dates, rewrites them in a long form, counts whole days to expiry and picks a title from the plan
 * name. Parse errors in that branch are swallowed, leaving the views as the layout defines them.
 */
package com.fenvitia.humanAndroid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountsSubscriptionActivity extends Activity{

	
	@Override public void onCreate (Bundle savedInstanceState) {
	   super.onCreate (savedInstanceState);
	   setContentView (R.layout.account_subscription_view);
	   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   
	   // populate the views
	   TextView purchaseDate = (TextView) findViewById(R.id.accountSubscriptionPurchaseDate);
	   TextView expiryDate = (TextView) findViewById(R.id.accountSubscriptionExpiryDate);
	   TextView subscriptionTitle = (TextView) findViewById(R.id.accountSubscriptionTitle);
	   TextView daysLeft = (TextView) findViewById(R.id.accountSubscriptionDaysLeft);
	   
	   SharedPreferences prefs = getApplicationContext().getSharedPreferences("BDHPreferences", 0);
	   // Defaults to "Free User" when no plan is stored.
	   String sub = prefs.getString("bdh.UserSubscription", "Free User");
	   
	   // String.matches must match the whole string as a regex, so this is true only for exactly
	   // "Premium Group".
	   boolean isGroupSubscription = sub.matches("Premium Group");
	   
	   // change the view to not show the subscription dates.
	   isGroupSubscription = true;
	   if (isGroupSubscription)
	   {
		   // Hide the views we're not interested in
		   TextView purchLabel = (TextView) findViewById(R.id.accountSubscriptionPurchaseHeader);
		   purchLabel.setVisibility(View.INVISIBLE);
		   
		   TextView expLabel = (TextView) findViewById(R.id.accountSubscriptionExpiryHeader);
		   expLabel.setVisibility(View.INVISIBLE);
		   
		   TextView daysLabel = (TextView) findViewById(R.id.accountSubscriptionDaysHeader);
		   daysLabel.setVisibility(View.INVISIBLE);
		   
		   expiryDate.setVisibility(View.INVISIBLE);
		   daysLeft.setVisibility(View.INVISIBLE);
		   
		   subscriptionTitle.setText("You have a Group Premium Account");
		   // The purchase-date view is reused for the explanatory text because it stays visible
		   // while the other rows are hidden.
		   purchaseDate.setText("You have a Premium Group Account - contact your group adminstrator or info@anatomy-vendor.example for more information.");
		   
	   }
	   else
	   {
		   Log.i("BDH", "Saved subscription details: " + prefs.getString("bdh.UserSubscriptionDetails", ""));
		   
		   
		   try
		   {
			   // An empty or missing details string throws JSONException here, and nothing below
			   // runs.
			   JSONObject json = new JSONObject(prefs.getString("bdh.UserSubscriptionDetails", ""));
			   
			   String purchStr = json.getString("subscription_start_date");
			   
			   String expStr = "";
				// "paid_through_date" wins over "subscription_end_date"; if neither exists, expStr
				// stays "" and the parse below throws, caught by the generic catch.
				if (json.has("paid_through_date")) {
					expStr = json.getString("paid_through_date");
				} else if (json.has("subscription_end_date")) {
					expStr = json.getString("subscription_end_date");
				}
			   
			   
			   // Stored dates use month/day/year; they are shown as day, full month name and year,
			   // with Locale.US fixing the parse and the month names.
			   SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			   SimpleDateFormat sdfOut = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
				
			   
			   Date purchDate = sdf.parse(purchStr);
			   Date expDate = sdf.parse(expStr);
				   
			   Calendar c = Calendar.getInstance();
			   Date todayDate = c.getTime();
			   long diff = expDate.getTime() - todayDate.getTime() ; 
			   // Milliseconds are divided by 86,400,000 and truncated toward zero: 36 hours left
			   // gives 1, and an expiry 12 hours past gives 0, not -1.
			   long daysLeftVal = diff / (24 * 60 * 60 * 1000);
			   
			   purchStr = sdfOut.format(purchDate);
			   expStr = sdfOut.format(expDate);
			   
			   purchaseDate.setText(purchStr);
			   expiryDate.setText(expStr);
			   daysLeft.setText("" + daysLeftVal);
			   
			   // Exact whole-string matches again; a plan name matching no branch keeps the
			   // layout's default title.
			   if (sub.matches("Premium - Mobile Only"))
			   {
			      subscriptionTitle.setText("You have a Mobile Only Premium Subscription");
			   }
			   else if (sub.matches("Premium - All Access Mobile"))
			   {
				   subscriptionTitle.setText("You have a Web and Mobile Premium Subscription");
			   }
			   else if (isGroupSubscription)
			   {
				   subscriptionTitle.setText("You have Group Premium Account");
			   }
		   }
		   catch (JSONException e){}
		   catch (Exception ee)
		   {
			   
		   }
	   }
	}
}
