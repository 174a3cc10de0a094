package com.dorvilor.auth;

import com.dorvilor.network.MessageManagerInterface;
import com.dorvilor.services.IArtisanService;

/** Stand-in for the vendored SDK's designer session: logging out closes the designer connection. */
public class AuthenticationHelper {
    private static String authToken;

    public static void clearAuthToken() {
        authToken = null;
    }

    public static void logout(IArtisanService service) {
        MessageManagerInterface messageManager = service.getMessageManager();
        if (messageManager != null) messageManager.shutdown();
        if (service.getState() != null) service.getState().setEditingScreen(false);
    }
}
