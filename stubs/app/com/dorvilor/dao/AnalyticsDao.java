package com.dorvilor.dao;

import com.dorvilor.holder.ClientHolder;

/** Stand-in for the vendored SDK's analytics storage (its code can't be had): session ids by session key. */
public interface AnalyticsDao {
    ClientHolder<Integer> getSessionId(String key);
}
