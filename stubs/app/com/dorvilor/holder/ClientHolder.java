package com.dorvilor.holder;

/** Stand-in for the vendored SDK's value holder: a value that may be absent. */
public final class ClientHolder<T> {
    private final T value;

    private ClientHolder(T value) {
        this.value = value;
    }

    public static <T> ClientHolder<T> of(T value) {
        return new ClientHolder<T>(value);
    }

    public static <T> ClientHolder<T> empty() {
        return new ClientHolder<T>(null);
    }

    public boolean isPresent() {
        return value != null;
    }

    public boolean hasValue() {
        return isPresent();
    }

    public boolean isSuccess() {
        return isPresent();
    }

    public T get() {
        return value;
    }

    public T getValue() {
        return value;
    }
}
