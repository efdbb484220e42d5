// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// receives the result of an Amplify call.
package com.amplifyframework.core;

public interface Consumer<T> {
    void accept(T value);
}
