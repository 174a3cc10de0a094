package com.dorvilor.json;

import com.dorvilor.reverseengineering.models.ViewMetaData;
import com.dorvilor.serialization.SerializedName2;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;

/** Stand-in for the vendored SDK's JSON serializer, handed on to Gson; field names follow SerializedName2. */
public class JsonSerializer {
    private static final JsonSerializer INSTANCE = new JsonSerializer();
    private final Gson gson;

    public JsonSerializer() {
        this(new GsonBuilder(), FieldNamingPolicy.IDENTITY);
    }

    JsonSerializer(GsonBuilder builder, final FieldNamingPolicy otherFields) {
        gson = builder.setFieldNamingStrategy(new FieldNamingStrategy() {
            @Override
            public String translateName(Field field) {
                SerializedName2 name = field.getAnnotation(SerializedName2.class);
                if (name == null) return otherFields.translateName(field);
                return name.name().isEmpty() ? name.value() : name.name();
            }
        }).create();
    }

    public static JsonSerializer getInstance() {
        return INSTANCE;
    }

    public static JsonSerializer getJsonSerializer() {
        return INSTANCE;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public String toJson(Object object, Type type) {
        return gson.toJson(object, type);
    }

    public String serialize(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static Map<String, ViewMetaData> readViewMetaData(InputStream in) {
        return INSTANCE.gson.fromJson(new InputStreamReader(in), new TypeToken<Map<String, ViewMetaData>>() {}.getType());
    }
}
