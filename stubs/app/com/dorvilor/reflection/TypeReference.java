package com.dorvilor.reflection;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Stand-in for the vendored SDK's type token: an anonymous subclass captures its type argument. */
public abstract class TypeReference<T> {

    protected TypeReference() {
    }

    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
