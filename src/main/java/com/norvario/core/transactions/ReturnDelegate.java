package com.norvario.core.transactions;

/**
 * Receives the result of an asynchronous operation, or an error message when it failed.
 */
public interface ReturnDelegate<T> {

    void receive(T value);

    default void error(String message) {
    }
}
