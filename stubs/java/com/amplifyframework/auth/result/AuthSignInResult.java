// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// the result of a sign-in.
package com.amplifyframework.auth.result;

public final class AuthSignInResult {
    private final boolean signInComplete;

    public AuthSignInResult(boolean signInComplete) {
        this.signInComplete = signInComplete;
    }

    public boolean isSignInComplete() {
        return signInComplete;
    }

    @Override
    public String toString() {
        return "AuthSignInResult{isSignInComplete=" + signInComplete + "}";
    }
}
