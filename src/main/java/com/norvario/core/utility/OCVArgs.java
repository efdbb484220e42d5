package com.norvario.core.utility;

import android.util.Pair;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The arguments of a fragment or dialog, stored in a Bundle as one Serializable. The pairs are
 * copied into a HashMap at construction, because android.util.Pair is not Serializable. Null
 * values are kept.
 */
public class OCVArgs implements Serializable {

    private final HashMap<String, Serializable> arguments = new HashMap<>();

    public OCVArgs() {
    }

    public OCVArgs(String key, Serializable value) {
        arguments.put(key, value);
    }

    @SafeVarargs
    public OCVArgs(Pair<String, ? extends Serializable>... pairs) {
        if (pairs != null) {
            for (Pair<String, ? extends Serializable> pair : pairs) {
                if (pair != null) {
                    arguments.put(pair.first, pair.second);
                }
            }
        }
    }

    public Map<String, Serializable> getArguments() {
        return arguments;
    }
}
