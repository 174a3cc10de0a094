package com.dorvilor.analytics;

import com.dorvilor.files.FileManager;
import com.dorvilor.otto.EventBus;
import com.dorvilor.otto.event.UserProfileClearedEvent;
import com.dorvilor.otto.event.UserProfileVariableClearedEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the vendored SDK's user profile store: keeps the profile variables in memory. */
public class UserProfileManager {
    private final Map<String, AnalyticsVariable> variables = new LinkedHashMap<String, AnalyticsVariable>();

    public UserProfileManager(FileManager fileManager) {
    }

    public synchronized void registerVariable(String name, String value, VariableType type, VariableSource source) {
        if (!variables.containsKey(name)) setVariable(name, value, type, source);
    }

    public synchronized void setVariable(String name, String value, VariableType type, VariableSource source) {
        variables.put(name, new AnalyticsVariable(name, value, VariableScope.INSTALL, type, source));
    }

    public synchronized Collection<? extends AnalyticsVariable> getProfileVariables() {
        return new ArrayList<AnalyticsVariable>(variables.values());
    }

    public void clearProfile() {
        synchronized (this) {
            variables.clear();
        }
        EventBus.post(new UserProfileClearedEvent());
    }

    public void clearVariable(String name, boolean announce) {
        synchronized (this) {
            variables.remove(name);
        }
        if (announce) EventBus.post(new UserProfileVariableClearedEvent(name));
    }
}
