package com.norvario.core.utility;

import android.util.Pair;

import java.io.Serializable;

/**
 * A named argument for OCVArgs: a String key with a Serializable value.
 */
public class SerialPair<S extends Serializable> extends Pair<String, S> implements Serializable {

    public SerialPair(String key, S value) {
        super(key, value);
    }
}
