package com.dorvilor.commerce;

/** Stand-in for the vendored SDK's checkout results. */
public enum TransactionResult {
    Abandonded, Cancelled, Failed, Purchased
}
