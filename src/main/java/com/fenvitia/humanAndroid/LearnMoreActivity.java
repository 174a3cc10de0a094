package com.fenvitia.humanAndroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.dorvilor.activity.ArtisanActivity;

/**
 * Tells what an account and Premium give, with a link to the FAQ page.
 */
public class LearnMoreActivity extends ArtisanActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_learn_more_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.learnMoreFaqLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FAQ opens in whatever app handles VIEW for that URL. If no app does,
                // startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.FAQ_PAGE)));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
