package com.dorvilor.login;

import android.app.Activity;

import com.dorvilor.services.ArtisanService;

/** Stand-in for the vendored SDK's designer login screen, a sign-in to the vendor's service, which is not rebuilt. */
public class LoginPresenter {

    public LoginPresenter(ArtisanService service) {
    }

    public void showLogin(Activity activity) {
    }
}
