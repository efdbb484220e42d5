// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS):
// a plugin of the auth category.
package com.amplifyframework.auth;

import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.core.Action;
import com.amplifyframework.core.Consumer;
import com.amplifyframework.core.category.CategoryType;
import com.amplifyframework.core.plugin.Plugin;

public abstract class AuthPlugin extends Plugin {
    @Override
    public final CategoryType getCategoryType() {
        return CategoryType.AUTH;
    }

    public abstract void signIn(String username, String password, Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError);

    public abstract void signOut(Action onSuccess, Consumer<AuthException> onError);

    public abstract void fetchAuthSession(Consumer<AuthSession> onSuccess, Consumer<AuthException> onError);
}
