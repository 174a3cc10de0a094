/*
 * Contract of three registration callbacks an application class must implement.
 */
package com.dorvilor.application;

public interface ArtisanRegisteredApplication {
    void registerPowerhooks();
    void registerInCodeExperiments();
    void registerUserProfileVariables();
}
