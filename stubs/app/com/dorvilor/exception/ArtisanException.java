package com.dorvilor.exception;

/** Stand-in for the vendored SDK's runtime exception. */
public class ArtisanException extends RuntimeException {

    public ArtisanException(String message) {
        super(message);
    }

    public ArtisanException(String message, Throwable cause) {
        super(message, cause);
    }
}
