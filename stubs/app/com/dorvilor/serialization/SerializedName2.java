package com.dorvilor.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the vendored SDK's JSON field name annotation (given as value or as name); JsonSerializer reads it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName2 {
    String value() default "";

    String name() default "";
}
