package com.norvario.core.transactions;

/**
 * A Delegate that can also be handed a value. Callers that hold it as a plain Delegate run
 * execute(); callers that know it is a ValueDelegate pass the value to execute(T).
 */
public abstract class ValueDelegate<T> implements Delegate {

    public abstract void execute(T value);

    @Override
    public void execute() {
    }
}
