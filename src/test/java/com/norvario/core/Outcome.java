package com.norvario.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvario.core.transactions.ReturnDelegate;

import java.util.function.Consumer;

/**
 * A delegate that keeps what an asynchronous call delivered: the value or the error, and whether
 * it came on the main thread. of() starts the call and runs the main looper until it answers.
 */
public final class Outcome<T> implements ReturnDelegate<T> {

    public T value;
    public String error;
    public boolean done;
    public boolean onMainThread;

    public static <T> Outcome<T> of(Consumer<Outcome<T>> call) {
        Outcome<T> outcome = new Outcome<>();
        call.accept(outcome);
        long end = System.currentTimeMillis() + 15000;
        while (!outcome.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (!outcome.done) {
            throw new AssertionError("no answer within 15 s");
        }
        return outcome;
    }

    @Override
    public void receive(T value) {
        this.value = value;
        finish();
    }

    @Override
    public void error(String message) {
        this.error = message;
        finish();
    }

    private void finish() {
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
        done = true;
    }
}
