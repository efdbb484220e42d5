package com.norvario.core.utility;

import android.util.Pair;

import java.io.Serializable;

/**
 * A named argument for OCVArgs: a String key with a Serializable value. android.util.Pair is not
 * Serializable and has no no-arg constructor, so a SerialPair is written as its key and value and
 * read back as a new SerialPair.
 */
public class SerialPair<S extends Serializable> extends Pair<String, S> implements Serializable {

    public SerialPair(String key, S value) {
        super(key, value);
    }

    private Object writeReplace() {
        return new Written(first, second);
    }

    private static class Written implements Serializable {
        private final String key;
        private final Serializable value;

        Written(String key, Serializable value) {
            this.key = key;
            this.value = value;
        }

        private Object readResolve() {
            return new SerialPair<>(key, value);
        }
    }
}
