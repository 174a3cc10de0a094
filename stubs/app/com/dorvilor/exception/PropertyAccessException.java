package com.dorvilor.exception;

/** Stand-in for the vendored SDK's failure to read a view property. */
public class PropertyAccessException extends Exception {

    public PropertyAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
