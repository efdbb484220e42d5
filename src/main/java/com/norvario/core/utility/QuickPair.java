/*
 * Pairs a string label with a Delegate as a raw android.util.Pair that is marked Serializable.
 */
package com.norvario.core.utility;

import android.util.Pair;

import com.norvario.core.transactions.Delegate;

import java.io.Serializable;

public class QuickPair extends Pair implements Serializable{
    public QuickPair(String first, Delegate second) {
        super(first, second);
    }
}
