/*
 * Application subclass that satisfies the three ArtisanRegisteredApplication callbacks with empty
 * bodies, so none registers anything.
 */
package com.dorvilor.application;

import android.app.Application;

public class ArtisanApplication extends Application implements ArtisanRegisteredApplication {
    @Override
    public void registerPowerhooks() {

    }

    @Override
    public void registerInCodeExperiments() {

    }

    @Override
    public void registerUserProfileVariables() {

    }
}
