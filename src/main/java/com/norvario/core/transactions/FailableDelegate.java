package com.norvario.core.transactions;

/**
 * Told whether an operation succeeded or failed.
 */
public interface FailableDelegate {

    void onSuccess();

    void onFailure();
}
