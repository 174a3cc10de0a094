package com.dorvilor.serialization;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.Arrays;
import java.util.List;

/** Stand-in for the vendored SDK's JSON exclusion of the named fields of one class. */
public class FieldExclusionStrategy implements ExclusionStrategy {
    private final List<String> fields;
    private final Class<?> type;

    public FieldExclusionStrategy(String[] fields, Class<?> type) {
        this.fields = Arrays.asList(fields);
        this.type = type;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes field) {
        return field.getDeclaringClass() == type && fields.contains(field.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
