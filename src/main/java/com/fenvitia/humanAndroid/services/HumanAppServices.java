package com.fenvitia.humanAndroid.services;

import com.pelrivo.services.ServiceManager;

import retrofit2.Retrofit;

/**
 * Builds the services that share the human.pelrivo.com base URL.
 */
public class HumanAppServices {

    public static final Retrofit BASE_SERVICE_ADAPTER = ServiceManager.getServiceAdapter("https://human.pelrivo.com");

    /**
     * T comes from the call site, so a mismatch with serviceClass only fails at runtime.
     */
    public static <T> T createService(Class serviceClass) {
        return ServiceManager.<T>createService(BASE_SERVICE_ADAPTER, serviceClass);
    }
}
