// Stand-in for com.amplifyframework (Amplify v1; served, but its closure is not, and it needs AWS).
// There is no Cognito here: sign-in checks the username and password against the user list
// users.json in the stand-in data folder (system property stub.data, default stubs/data), shaped
// {"users": [{"username": "...", "password": "..."}]}. The signed-in user is kept in memory until
// signOut. Callbacks run on the calling thread.
package com.amplifyframework.auth.cognito;

import android.content.Context;

import com.amplifyframework.auth.AuthException;
import com.amplifyframework.auth.AuthPlugin;
import com.amplifyframework.auth.AuthSession;
import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.core.Action;
import com.amplifyframework.core.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class AWSCognitoAuthPlugin extends AuthPlugin {
    private String signedInUser;

    @Override
    public String getPluginKey() {
        return "awsCognitoAuthPlugin";
    }

    @Override
    public void configure(JSONObject pluginConfiguration, Context context) {
    }

    @Override
    public synchronized void signIn(String username, String password, Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        JSONArray users;
        try {
            File file = new File(System.getProperty("stub.data", "stubs/data"), "users.json");
            users = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("users");
        } catch (IOException | JSONException e) {
            onError.accept(new AuthException("User list unavailable: " + e.getMessage()));
            return;
        }
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user != null && user.optString("username").equals(username) && user.optString("password").equals(password)) {
                signedInUser = username;
                onSuccess.accept(new AuthSignInResult(true));
                return;
            }
        }
        onError.accept(new AuthException("Incorrect username or password."));
    }

    @Override
    public synchronized void signOut(Action onSuccess, Consumer<AuthException> onError) {
        signedInUser = null;
        onSuccess.call();
    }

    @Override
    public synchronized void fetchAuthSession(Consumer<AuthSession> onSuccess, Consumer<AuthException> onError) {
        onSuccess.accept(new AuthSession(signedInUser != null));
    }
}
