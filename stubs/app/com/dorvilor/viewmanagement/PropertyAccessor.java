package com.dorvilor.viewmanagement;

import android.view.View;

import com.dorvilor.holder.ClientHolder;
import com.dorvilor.reverseengineering.models.PropertyMetaData;

/**
 * Stand-in for the vendored SDK's view property access, part of the vendor's designer engine,
 * which is not rebuilt: no property is read or written.
 */
public class PropertyAccessor {

    public static ClientHolder<Object> readProperty(PropertyMetaData property, View view) {
        return ClientHolder.empty();
    }

    public static ClientHolder<Object> getPropertyValue(PropertyMetaData property, View view) {
        return ClientHolder.empty();
    }

    public static void setPropertyValue(String name, Object value, View view) {
    }
}
