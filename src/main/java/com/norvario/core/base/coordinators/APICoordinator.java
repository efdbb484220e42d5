/*
 * Sends HTTP GET and form POST requests with HttpURLConnection on daemon worker threads, and hands
 * each result to a ReturnDelegate through a main-looper Handler, so delegate calls run on the main
 * thread. Each public request method builds its target URL and body on the calling thread. A
 * worker then runs request, which reads the status and the whole body, and deliver or fail posts
 * the outcome. getInstance returns the most recently constructed instance, and initAPI must run
 * before getAppID or getHashAndTime give useful values. The nested Retrofit interface declares the
 * feed endpoints apart from this hand-written client.
 */
package com.norvario.core.base.coordinators;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.kmodels.Internal;
import com.norvario.core.kmodels.SocialMediaComboFeed;
import com.norvario.core.models.AdsFeed;
import com.norvario.core.models.BlogItem;
import com.norvario.core.models.BoothTrackerFeed;
import com.norvario.core.models.ChecklistFeed;
import com.norvario.core.models.EmergencyInfoFeed;
import com.norvario.core.models.GalleryFeed;
import com.norvario.core.models.MapV3Point;
import com.norvario.core.models.MapV4Feed;
import com.norvario.core.models.NarcanFeed;
import com.norvario.core.models.PreparednessFeed;
import com.norvario.core.models.Reminder;
import com.norvario.core.models.SliderFeed;
import com.norvario.core.models.WellnessCheckFeed;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.message.BasicStatusLine;
import io.reactivex.Observable;
import org.apache.commons.codec.binary.Hex;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The app's HTTP client. Requests run on a worker thread; the delegates are called on the main
 * thread. Also holds the app credentials and the manifest's default coordinates.
 */
public class APICoordinator {

    /**
     * Given to setConnectTimeout and setReadTimeout; a timeout surfaces as an IOException and
     * reaches the delegate's error through fail.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static APICoordinator instance;

    private final CoordinatorActivity mAct;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool gives each request an idle or new thread, so requests run at the same time and
     * their callbacks can arrive in any order; daemon threads do not keep the JVM from exiting.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "APICoordinator");
        t.setDaemon(true);
        return t;
    });

    /**
     * Set only by initAPI, and null until then.
     */
    private String appID;
    private String appSecret;
    private String awsID;
    /**
     * Default coordinates: 0.0 until set, and setLat and setLon also store 0.0 for a null value.
     */
    private double lat;
    private double lon;

    public APICoordinator(CoordinatorActivity mAct) {
        this.mAct = mAct;
        // Each construction overwrites the static handle; getInstance returns null before the
        // first.
        instance = this;
    }

    public static APICoordinator getInstance() {
        return instance;
    }

    public void initAPI(String appId, String appSecret, String awsId) {
        this.appID = appId;
        this.appSecret = appSecret;
        this.awsID = awsId;
    }

    public String getAppID() {
        return appID;
    }

    /**
     * Request credentials for the form endpoint: the current epoch second and the hex
     * HMAC-SHA256 of it keyed by the app secret.
     */
    public Pair<String, String> getHashAndTime() {
        // Whole seconds since the epoch, for example 12345678 ms gives "12345"; the hash is
        // computed over this exact string and returned with it, so the receiver can recompute it
        // from the pair.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(appSecret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Hex.encodeHex yields lowercase hex, so the 32-byte MAC becomes a 64-character
            // string.
            String hash = new String(Hex.encodeHex(mac.doFinal(time.getBytes(StandardCharsets.UTF_8))));
            return new Pair<>(hash, time);
        } catch (Exception e) {
            // Checked JCA exceptions are rethrown unchecked, so a caller gets an exception rather
            // than a null pair.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The analytics (Pinpoint / Mobile Analytics) app id given to initAPI.
     */
    public String getAwsMAId() {
        return awsID;
    }

    /**
     * The Cognito identity pool that goes with the analytics app id.
     */
    public String getAwsPool() {
        // Read from the activity's string resources on each call, not supplied through initAPI.
        return mAct.getString(R.string.identityPoolId);
    }

    public void setLat(Double lat) {
        this.lat = lat != null ? lat : 0.0;
    }

    public void setLon(Double lon) {
        this.lon = lon != null ? lon : 0.0;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * GET url + appID (appended as is, when given) with the query parameters and the optional
     * header. A 2xx body goes to receive; any other status or a transport failure goes to error.
     */
    public void GET(String url, ReturnDelegate<String> d, Pair<String, String> header, List<Pair<String, String>> query, String appID) {
        StringBuilder full = new StringBuilder(url);
        // appID is appended with no separator, so url must already end where the id belongs.
        if (appID != null) {
            full.append(appID);
        }
        String params = encode(query);
        if (!params.isEmpty()) {
            // The parameters join an existing query with "&", or start one with "?": "a/b?x=1"
            // plus [("k","v w")] gives "a/b?x=1&k=v+w".
            full.append(full.indexOf("?") >= 0 ? "&" : "?").append(params);
        }
        final String target = full.toString();
        executor.execute(() -> {
            try {
                Response response = request("GET", target, header, null);
                // Only 2xx counts as success; any other status goes to error with the code and
                // URL, and its body is dropped.
                if (response.code >= 200 && response.code < 300) {
                    deliver(() -> d.receive(response.body));
                } else {
                    deliver(() -> d.error("HTTP " + response.code + " from " + target));
                }
            } catch (IOException e) {
                fail(d, target, e);
            }
        });
    }

    /**
     * POST the form fields to baseUrl + path. The response text goes to receive whatever the
     * status; a transport failure goes to error.
     */
    @SafeVarargs
    public final void POST(String baseUrl, String path, ReturnDelegate<String> d, Pair<String, String>... formFields) {
        final String target = baseUrl + path;
        // A null or empty array still encodes to "" rather than null, so request always writes a
        // body, even an empty form with the form Content-Type and zero bytes.
        final String body = encode(formFields == null ? null : Arrays.asList(formFields));
        executor.execute(() -> {
            try {
                Response response = request("POST", target, null, body);
                // Unlike GET, non-2xx replies also go to receive as text, so the delegate must
                // judge the content itself.
                deliver(() -> d.receive(response.body));
            } catch (IOException e) {
                fail(d, target, e);
            }
        });
    }

    /**
     * POST the body parameters, form-encoded, to url with the optional header. The status line and
     * the response text go to receive whatever the status; a transport failure goes to error.
     */
    public void POST(String url, ReturnDelegate<Pair<StatusLine, String>> d, Pair<String, String> header, List<Pair<String, String>> bodyParams) {
        // A null list also encodes to "", so this overload always sends a form body too.
        final String body = encode(bodyParams);
        executor.execute(() -> {
            try {
                Response response = request("POST", url, header, body);
                // The version is fixed at HTTP/1.1; only the code and the reason come from the
                // connection, and the reason can be null.
                StatusLine status = new BasicStatusLine(HttpVersion.HTTP_1_1, response.code, response.reason);
                deliver(() -> d.receive(new Pair<>(status, response.body)));
            } catch (IOException e) {
                fail(d, url, e);
            }
        });
    }

    private void deliver(Runnable r) {
        // The posted callback runs on the main thread after the worker has already read the body
        // and disconnected.
        mainHandler.post(r);
    }

    private void fail(ReturnDelegate<?> d, String url, IOException e) {
        // Some IOExceptions carry no message, so toString is used to keep the error text non-null.
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        OCVLog.e("OCV - Network Error", url + ": " + message);
        deliver(() -> d.error(message));
    }

    /**
     * Builds application/x-www-form-urlencoded text, skipping null pairs and pairs with a null key
     * and sending a null value as empty: [("a","1"), null, ("b",null)] gives "a=1&b=".
     */
    private static String encode(List<Pair<String, String>> pairs) {
        StringBuilder sb = new StringBuilder();
        if (pairs == null) {
            return "";
        }
        try {
            for (Pair<String, String> p : pairs) {
                if (p == null || p.first == null) {
                    continue;
                }
                // The separator goes before each kept pair except the first, so skipped pairs
                // leave no stray "&".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.first, "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.second != null ? p.second : "", "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static Response request(String method, String url, Pair<String, String> header, String formBody) throws IOException {
        // openConnection does not connect yet: the method, timeouts and header must be set before
        // the body is written or the response is read.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            // The optional header is sent only when both its name and its value are non-null.
            if (header != null && header.first != null && header.second != null) {
                conn.setRequestProperty(header.first, header.second);
            }
            if (formBody != null) {
                byte[] bytes = formBody.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The fixed length is the UTF-8 byte count, not the character count, and it lets
                // the body stream without being buffered; writing any other number of bytes makes
                // the request fail.
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            Response response = new Response();
            response.code = conn.getResponseCode();
            response.reason = conn.getResponseMessage();
            // For a status of 400 or more, getInputStream throws, so the error stream is read
            // instead; it can be null, which gives an empty body.
            InputStream in = response.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            response.body = in == null ? "" : read(in);
            return response;
        } finally {
            // Runs on both success and failure, after the body has been fully read into a string.
            conn.disconnect();
        }
    }

    /**
     * Reads to the end of the stream and decodes as UTF-8 whatever charset the response declares;
     * try-with-resources closes the stream.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Holds the status code, reason and body read before the connection is closed.
     */
    private static final class Response {
        int code;
        String reason;
        String body;
    }

    /**
     * Feed endpoints, created by the parsers' Controllers with Retrofit. Each path is the part of
     * the feed URL after "/public/"; the base URL ends just before "public/".
     */
    public interface API {

        /**
         * encoded = true makes Retrofit insert the path as is, so slashes in it separate segments
         * instead of being escaped as %2F.
         */
        @GET("public/{path}")
        Observable<Internal<AdsFeed>> getAdsFeed(@Path(value = "path", encoded = true) String path);

        /**
         * Declared as Object, so the caller must inspect and convert the result itself.
         */
        @GET("public/{path}")
        Observable<Object> getBlogItems(@Path(value = "path", encoded = true) String path);

        /**
         * The path is relative to the base URL, with no "public/" prefix.
         */
        @GET("{path}")
        Observable<Object> getRTJBBlogItems(@Path(value = "path", encoded = true) String path);

        @GET("public/{path}")
        Observable<Internal<ChecklistFeed>> getChecklistFeed(@Path(value = "path", encoded = true) String path);

        @GET("public/{path}")
        Observable<Internal<BoothTrackerFeed>> getConferenceBoothFeed(@Path(value = "path", encoded = true) String path);

        @GET("public/{path}")
        Observable<Internal<EmergencyInfoFeed>> getEmergencyInfoFeed(@Path(value = "path", encoded = true) String path);

        /**
         * Unlike most endpoints here, the gallery, map V3 and slider feeds are not wrapped in
         * Internal.
         */
        @GET("public/{path}")
        Observable<GalleryFeed> getGalleryFeed(@Path(value = "path", encoded = true) String path);

        @GET("public/{path}")
        Observable<List<MapV3Point>> getMapV3Feed(@Path(value = "path", encoded = true) String path);

        @GET("public/{path}")
        Observable<Internal<MapV4Feed>> getMapFeed(@Path(value = "path", encoded = true) String path);

        @GET("public/{path}")
        Observable<Internal<NarcanFeed>> getNarcanFeed(@Path(value = "path", encoded = true) String path);

        @GET("public/{path}")
        Observable<Internal<BlogItem>> getPage(@Path(value = "path", encoded = true) String path);

        @GET("public/{path}")
        Observable<Internal<PreparednessFeed>> getPreparednessFeed(@Path(value = "path", encoded = true) String path);

        @GET("public/{path}")
        Observable<Internal<Reminder>> getRemindersFeed(@Path(value = "path", encoded = true) String path);

        @GET("public/{path}")
        Observable<SliderFeed> getSliderFeed(@Path(value = "path", encoded = true) String path);

        @GET("public/{path}")
        Observable<Internal<SocialMediaComboFeed>> getSocialMediaFeed(@Path(value = "path", encoded = true) String path);

        @GET("public/{path}")
        Observable<Internal<WellnessCheckFeed>> getWellnessCheckFeed(@Path(value = "path", encoded = true) String path);
    }
}
