package com.dorvilor.context;

import android.content.Context;

import com.dorvilor.dao.AnalyticsDao;
import com.dorvilor.holder.ClientHolder;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the vendored SDK's analytics storage: numbers sessions in memory, in the order their keys are first seen. */
public class ContextProvider implements AnalyticsDao {
    private final Map<String, Integer> sessionIds = new HashMap<String, Integer>();

    public ContextProvider(Context context) {
    }

    @Override
    public synchronized ClientHolder<Integer> getSessionId(String key) {
        if (key == null) return ClientHolder.empty();
        Integer id = sessionIds.get(key);
        if (id == null) {
            id = sessionIds.size() + 1;
            sessionIds.put(key, id);
        }
        return ClientHolder.of(id);
    }
}
