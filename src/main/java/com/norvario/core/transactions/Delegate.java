package com.norvario.core.transactions;

/**
 * A parameterless action, used as a callback everywhere (click handlers, dialog items, popped
 * fragments).
 */
public interface Delegate {
    void execute();
}
