/*
 * Holds one named, typed property value read from a view, where the type comes from its metadata
 * and a null value is replaced by a per-name default. Only "background" has a default, a
 * transparent ColorDrawable, and that one instance is shared by every property that receives it.
 */
package com.dorvilor.reverseengineering.models;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.dorvilor.exception.PropertyAccessException;

import java.util.HashMap;

public class ReverseEngineeredProperty {

    private final String name;
    private final String type;
    private final Object value;
    private final Object originalValue;

    // Static map of default values to fill in null property values.
    private static final HashMap<String, Object> defaultValues;
    static {
        defaultValues = new HashMap<>();
        defaultValues.put("background", new ColorDrawable(Color.TRANSPARENT));
    }

    public ReverseEngineeredProperty(String name, Object value, PropertyMetaData propertyMetaData) throws PropertyAccessException {
        this.name = name;
        this.type = propertyMetaData.getType();

        // Substitute the default value if value is null.
        if( value == null ) {
            value = defaultValues.get(name);
        }
        this.value = value;
        // value and originalValue start identical and, being final, stay so.
        this.originalValue = value;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public Object getOriginalValue() { return originalValue; }

}
