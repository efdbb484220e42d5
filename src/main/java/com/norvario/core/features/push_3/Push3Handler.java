package com.norvario.core.features.push_3;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.models.MainManifestFeed;
import com.norvario.core.models.PushChannelData;
import com.norvario.core.models.PushChannelItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.FailableDelegate;
import com.norvario.model.PushHistoryGetDataPushHistoryItem;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Client of the push service. The device is known to the service by a token kept in the
 * preferences under "push3_token"; the service keeps the device's channel registrations and the
 * app's push history.
 * <p>
 * Service paths, under {@link #PUSH_API}:
 * <ul>
 * <li>POST register (appID, token, platform): registers the device; any 2xx answer verifies it.</li>
 * <li>GET channels?appID&token: a JSON array of PushChannelItem, with registered set for this device.</li>
 * <li>POST channels/register (appID, token, channelID, pin, register=true|false): registers or
 * deregisters the device for one channel; a protected channel refuses a wrong pin with 403.</li>
 * <li>GET history?appID&token: a JSON array of PushHistoryGetDataPushHistoryItem.</li>
 * <li>POST deregister (appID, token): removes every channel registration of the device.</li>
 * </ul>
 * Calls named "sync" below block and must run off the UI thread; the others run in the
 * background themselves and answer on the UI thread.
 */
public class Push3Handler {
    static final String PUSH_API = "https://api.launchpad.example/dev/push/";

    /**
     * The dialog shown when a startup verification fails; hidden by the activity.
     */
    public static AlertDialog alertDialog;

    private static volatile String appID;
    private static volatile String token;
    private static volatile ArrayList<PushChannelItem> userChannels = new ArrayList<>();
    private static volatile List<PushHistoryGetDataPushHistoryItem> pushHistory = new ArrayList<>();
    private static final Set<String> knownPushIDs = new HashSet<>();
    private static final Map<String, Delegate> pushCallbacks = new LinkedHashMap<>();
    private static final Moshi moshi = new Moshi.Builder().build();

    private Push3Handler() {
    }

    /**
     * Sets the app the client speaks for. No network access.
     */
    public static void initClient(CoordinatorActivity act) {
        String id = act.apiCoordinator != null ? act.apiCoordinator.getAppID() : null;
        appID = act.isNullOrEmpty(id) ? act.getString(R.string.app_id) : id;
    }

    /**
     * Loads the device token from the preferences, creating and storing one on first use.
     */
    public static void loadToken(CoordinatorActivity act) {
        String stored = act.getPreferences().getString("push3_token", null);
        if (act.isNullOrEmpty(stored)) {
            stored = UUID.randomUUID().toString();
            act.getPreferences().edit().putString("push3_token", stored).apply();
        }
        token = stored;
    }

    /**
     * Runs the delegate on the UI thread whenever a history refresh finds a push not seen before.
     * A second callback under the same tag replaces the first.
     */
    public static void addPushCallback(Delegate onPush, String tag) {
        synchronized (pushCallbacks) {
            pushCallbacks.put(tag, onPush);
        }
    }

    /**
     * Registers the device with the service, then loads its channels and the push history. The
     * delegate answers on the UI thread. The tag only names the caller in the log.
     */
    public static void verifyUserPush(CoordinatorActivity act, FailableDelegate delegate, String tag) {
        final boolean[] verified = {false};
        act.networkCoordinator.runAsync(null, () -> {
            verified[0] = verify(act, tag);
            if (verified[0]) {
                initUserChannels(act, true);
                try {
                    updatePushHistory();
                } catch (IOException e) {
                    OCVLog.e("OCV - Push", "Could not load the push history: " + e.getMessage());
                }
            }
        }, () -> {
            if (verified[0])
                delegate.onSuccess();
            else
                delegate.onFailure();
        });
    }

    /**
     * Startup verification. With pushConfigRegister, the device is also registered for the
     * manifest's pushConfig.registerChannels it is not yet registered for. With showAlert, a
     * failure is reported in {@link #alertDialog}.
     */
    public static void verifyUserPush(CoordinatorActivity act, String tag, boolean showAlert, boolean pushConfigRegister) {
        final List<String> configChannels = new ArrayList<>();
        if (pushConfigRegister && act instanceof ManifestActivity) {
            MainManifestFeed manifest = ((ManifestActivity) act).getManifest();
            if (manifest != null && manifest.getPushConfig() != null && manifest.getPushConfig().getRegisterChannels() != null)
                configChannels.addAll(manifest.getPushConfig().getRegisterChannels());
        }
        verifyUserPush(act, new FailableDelegate() {
            @Override
            public void onSuccess() {
                if (configChannels.isEmpty())
                    return;
                act.networkCoordinator.runAsync(null, () -> {
                    for (PushChannelItem channel : getUserChannels()) {
                        if (configChannels.contains(channel.getId()) && !channel.isRegistered()) {
                            try {
                                registerChannel(channel, true, channel.getPin());
                                channel.setRegistered(true);
                            } catch (IOException e) {
                                OCVLog.e("OCV - Push", "Could not register channel " + channel.getId() + ": " + e.getMessage());
                            }
                        }
                    }
                    cacheRegistered(act);
                }, null);
            }

            @Override
            public void onFailure() {
                OCVLog.e("OCV - Push", "Push registration could not be verified");
                if (showAlert && !act.isFinishing())
                    alertDialog = OCVDialog.createAlertDialog(act, "Push Notifications",
                            "We were unable to verify your push notification registration. Please try again later.", true);
            }
        }, tag);
    }

    /**
     * Sync. Loads the device's channels from the service and caches the registered ones under
     * ("Push", "RegisteredChannel"). Without refresh, channels already loaded are kept. A failed
     * load keeps the previous list.
     */
    public static void initUserChannels(CoordinatorActivity act, boolean refresh) {
        if (!refresh && !userChannels.isEmpty())
            return;
        try {
            String json = request("GET", "channels", credentials());
            JsonAdapter<List<PushChannelItem>> adapter =
                    moshi.adapter(Types.newParameterizedType(List.class, PushChannelItem.class));
            List<PushChannelItem> channels = adapter.fromJson(json);
            userChannels = channels != null ? new ArrayList<>(channels) : new ArrayList<>();
            cacheRegistered(act);
        } catch (Exception e) {
            OCVLog.e("OCV - Push", "Could not load push channels: " + e.getMessage());
        }
    }

    public static ArrayList<PushChannelItem> getUserChannels() {
        return userChannels;
    }

    /**
     * Sync. Registers (or deregisters) the device for one channel; a protected channel needs its
     * pin. On success the item and the cached registrations follow.
     */
    static boolean setChannelRegistration(CoordinatorActivity act, PushChannelItem channel, boolean register, String pin) {
        try {
            registerChannel(channel, register, pin);
            channel.setRegistered(register);
            channel.setPin(register ? pin : null);
            cacheRegistered(act);
            return true;
        } catch (IOException e) {
            OCVLog.e("OCV - Push", "Channel registration failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Sync. Reloads the push history. Pushes not seen at an earlier reload (on the first reload,
     * every push) count as received and run the push callbacks. Throws when the client is not set
     * up or the service fails.
     */
    public static void updatePushHistory() throws IOException {
        String json = request("GET", "history", credentials());
        JsonAdapter<List<PushHistoryGetDataPushHistoryItem>> adapter =
                moshi.adapter(Types.newParameterizedType(List.class, PushHistoryGetDataPushHistoryItem.class));
        List<PushHistoryGetDataPushHistoryItem> history = adapter.fromJson(json);
        pushHistory = history != null ? Collections.unmodifiableList(new ArrayList<>(history)) : Collections.emptyList();

        boolean received = false;
        synchronized (knownPushIDs) {
            for (PushHistoryGetDataPushHistoryItem item : pushHistory) {
                if (item.getId() != null && knownPushIDs.add(item.getId()))
                    received = true;
            }
        }
        if (received) {
            List<Delegate> callbacks;
            synchronized (pushCallbacks) {
                callbacks = new ArrayList<>(pushCallbacks.values());
            }
            Handler main = new Handler(Looper.getMainLooper());
            for (Delegate callback : callbacks)
                main.post(callback::execute);
        }
    }

    /**
     * The history of the last reload; empty before the first.
     */
    public static List<PushHistoryGetDataPushHistoryItem> getPushHistory() {
        return pushHistory;
    }

    /**
     * Removes every channel registration of the device, in the background.
     */
    public static void deregisterAllChannels(CoordinatorActivity act) {
        act.networkCoordinator.runAsync(null, () -> {
            try {
                request("POST", "deregister", credentials());
                for (PushChannelItem channel : userChannels) {
                    channel.setRegistered(false);
                    channel.setPin(null);
                }
                cacheRegistered(act);
            } catch (IOException e) {
                OCVLog.e("OCV - Push", "Could not deregister push channels: " + e.getMessage());
            }
        }, null);
    }

    /**
     * Sign-out: removes the device's channel registrations and forgets the user's channels and
     * push history, in memory and in the cache.
     */
    public static void deregisterOnSignout(CoordinatorActivity act) {
        deregisterAllChannels(act);
        userChannels = new ArrayList<>();
        pushHistory = new ArrayList<>();
        synchronized (knownPushIDs) {
            knownPushIDs.clear();
        }
        act.transactionCoordinator.cache("Push", "RegisteredChannel", new ArrayList<PushChannelData>());
        act.transactionCoordinator.cache("Push 3 Channels", "Cached channels", null);
        act.transactionCoordinator.cache("push", "history", null);
        act.transactionCoordinator.cache("ticker", "history", null);
    }

    private static boolean verify(CoordinatorActivity act, String tag) {
        OCVLog.i("OCV - Push", "Verifying push registration" + (act.isNullOrEmpty(tag) ? "" : " (" + tag + ")"));
        try {
            initClient(act);
            loadToken(act);
            Map<String, String> params = credentials();
            params.put("platform", "android");
            request("POST", "register", params);
            return true;
        } catch (IOException e) {
            OCVLog.e("OCV - Push", "Push registration failed: " + e.getMessage());
            return false;
        }
    }

    private static void registerChannel(PushChannelItem channel, boolean register, String pin) throws IOException {
        Map<String, String> params = credentials();
        params.put("channelID", channel.getId() == null ? "" : channel.getId());
        params.put("pin", pin == null ? "" : pin);
        params.put("register", String.valueOf(register));
        request("POST", "channels/register", params);
    }

    private static void cacheRegistered(CoordinatorActivity act) {
        ArrayList<PushChannelData> registered = new ArrayList<>();
        for (PushChannelItem channel : userChannels) {
            if (channel.isRegistered())
                registered.add(new PushChannelData(channel.getId(), true, channel.getPin()));
        }
        act.transactionCoordinator.cache("Push", "RegisteredChannel", registered);
    }

    private static Map<String, String> credentials() throws IOException {
        if (appID == null || token == null)
            throw new IOException("The push client is not set up");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appID", appID);
        params.put("token", token);
        return params;
    }

    /**
     * GET sends the parameters as the query, POST as a form body. Answers other than 2xx throw.
     */
    private static String request(String method, String path, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0)
                form.append('&');
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        boolean get = "GET".equals(method);
        URL url = new URL(PUSH_API + path + (get ? "?" + form : ""));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (!get) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300)
                throw new IOException("Push service answered " + code + " for " + path);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1)
                    body.write(buffer, 0, read);
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
