// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// the failure of an auth call.
package com.amplifyframework.auth;

public class AuthException extends Exception {
    public AuthException(String message) {
        super(message);
    }
}
