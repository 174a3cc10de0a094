package com.dorvilor.json;

import com.dorvilor.serialization.FieldExclusionStrategy;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/** Stand-in for the vendored SDK's JSON serializer builder, handed on to Gson's builder. */
public class JsonBuilder {
    private final GsonBuilder builder = new GsonBuilder();
    private FieldNamingPolicy naming = FieldNamingPolicy.IDENTITY;

    public JsonBuilder setDateFormat(String pattern) {
        builder.setDateFormat(pattern);
        return this;
    }

    public JsonBuilder registerTypeAdapter(Type type, Object adapter) {
        builder.registerTypeAdapter(type, adapter);
        return this;
    }

    public JsonBuilder setFieldNamingPolicy(FieldNamingPolicy naming) {
        this.naming = naming;
        return this;
    }

    public JsonBuilder registerTypeAdapterFactory(FieldExclusionStrategy strategy) {
        builder.setExclusionStrategies(strategy);
        return this;
    }

    public JsonSerializer create() {
        return new JsonSerializer(builder, naming);
    }
}
