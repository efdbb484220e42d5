// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// Amplify.Auth, which passes each call to the configured auth plugin.
package com.amplifyframework.core;

import com.amplifyframework.auth.AuthException;
import com.amplifyframework.auth.AuthPlugin;
import com.amplifyframework.auth.AuthSession;
import com.amplifyframework.auth.result.AuthSignInResult;

public final class AuthCategory {
    AuthPlugin plugin;

    AuthCategory() {
    }

    private AuthPlugin plugin() {
        if (plugin == null) throw new IllegalStateException("Amplify Auth is not configured");
        return plugin;
    }

    public void signIn(String username, String password, Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        plugin().signIn(username, password, onSuccess, onError);
    }

    public void signOut(Action onSuccess, Consumer<AuthException> onError) {
        plugin().signOut(onSuccess, onError);
    }

    public void fetchAuthSession(Consumer<AuthSession> onSuccess, Consumer<AuthException> onError) {
        plugin().fetchAuthSession(onSuccess, onError);
    }
}
