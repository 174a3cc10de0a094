package com.fenvitia.humanAndroid;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import billing.StoreBilling;

import bdh.Common.UserAccountProcess;

import com.dorvilor.activity.ArtisanActivity;

import org.json.JSONObject;

/**
 * Tells what Premium gives and sells the mobile subscription. A paid purchase is kept as the
 * unsynced subscription and the account sync posts it to the user's account.
 */
public class GoPremiumViewActivity extends ArtisanActivity {
    /**
     * The product bought by the subscribe button.
     */
    static final String PREMIUM_PRODUCT_ID = "premium_mobile_yearly";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_go_premium_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.goPremiumSubscribeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubscribeButton();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onSubscribeButton() {
        // null means the purchase did not complete, and nothing is stored.
        JSONObject purchase = StoreBilling.purchase(PREMIUM_PRODUCT_ID);
        if (purchase == null) {
            Toast.makeText(getApplicationContext(), "The purchase was not completed.", Toast.LENGTH_SHORT).show();
            return;
        }
        // commit() writes before returning, so the purchase is saved before the account sync below
        // starts.
        getSharedPreferences(Config.BDH_SHARED_PREFS_KEY, 0).edit().putString(Config.UNSYCED_SUBSCRIPTION_KEY, purchase.toString()).commit();
        // The sync posts the saved purchase to the user's account.
        new UserAccountProcess(this).execute();
    }
}
