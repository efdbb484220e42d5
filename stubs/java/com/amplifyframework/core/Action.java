// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// told that an Amplify call that has no result has finished.
package com.amplifyframework.core;

public interface Action {
    void call();
}
