/*
 * Checks the four coordinators that CoordinatorActivity holds once set up: the transaction cache,
 * the HTTP client, the fragment stack and the background queue. Each test builds its own activity
 * with start(). The HTTP test points the client at a StandInServer, which serves files from a
 * temporary folder. Robolectric runs main-looper work only when the looper is idled, so the tests
 * call idle() or Outcome.of, which idles until the delegate answers. Replies are checked for
 * arriving on the main thread, and background steps are checked to run one after another.
 */
package com.norvario.core.base.coordinators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.norvario.core.Outcome;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.models.OCVItem;
import com.norvario.stubs.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import cz.msebera.android.httpclient.StatusLine;

/** The coordinators the activity builds: the cache, the HTTP client and the screen stack. */
@RunWith(RobolectricTestRunner.class)
public class CoordinatorsTest {

    /**
     * A new empty folder for each test. The server reads files from hosts/<host>/<path> under it,
     * as the feed written at 184 shows.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * setup() takes the activity through create, start and resume, so the coordinator fields are
     * filled when the test reads them.
     */
    private static ActivityController<CoordinatorActivity> start() {
        return Robolectric.buildActivity(CoordinatorActivity.class).setup();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cacheSurvivesARestartAndNullClearsIt() {
        // The first activity writes the entry and is then destroyed. The read at 173 comes from a
        // second activity, so the entry must outlive the instance that cached it.
        ActivityController<CoordinatorActivity> first = start();
        OCVItem item = new OCVItem();
        item.setTitle("Road closed");
        first.get().transactionCoordinator.cache("news", "https://cdn.vendor.example/blog.json", new Vector<>(List.of(item)));
        first.pause().stop().destroy();

        TransactionCoordinator cache = start().get().transactionCoordinator;
        Vector<OCVItem> kept = (Vector<OCVItem>) cache.load("news", "https://cdn.vendor.example/blog.json");
        assertEquals("Road closed", kept.get(0).getTitle());
        // An entry is found only by its exact type and URL pair. Changing the URL here, or the
        // type at 177, gives null.
        assertNull(cache.load("news", "https://cdn.vendor.example/other.json"));
        assertNull(cache.load("page", "https://cdn.vendor.example/blog.json"));
        // Caching null under an existing key removes the entry rather than storing a null value.
        cache.cache("news", "https://cdn.vendor.example/blog.json", null);
        assertNull(cache.load("news", "https://cdn.vendor.example/blog.json"));
    }

    @Test
    public void apiGetAndPostsDeliverOnTheMainThread() throws Exception {
        File feed = new File(data.getRoot(), "hosts/cdn.vendor.example/feeds/demoapp");
        feed.getParentFile().mkdirs();
        Files.write(feed.toPath(), "feed body".getBytes(StandardCharsets.UTF_8));
        try (StandInServer server = StandInServer.start(data.getRoot())) {
            APICoordinator api = start().get().apiCoordinator;

            // GET: the app id joins the URL, the query is encoded, the header is sent; only 2xx is a value.
            Outcome<String> got = Outcome.of(o -> api.GET("https://cdn.vendor.example/feeds/", o,
                    new Pair<>("x-api-key", "k1"), Arrays.asList(new Pair<>("q", "a b&c"), new Pair<>("page", "2")), "demoapp"));
            // The base "…/feeds/" plus the app id "demoapp" gives the path checked at 196. The
            // query value "a b&c" arrives whole only if it was encoded when sent.
            assertEquals("feed body", got.value);
            assertTrue(got.onMainThread);
            StandInServer.Request sent = last(server);
            assertEquals("/feeds/demoapp", sent.path);
            assertEquals("a b&c", sent.query.get("q"));
            assertEquals("2", sent.query.get("page"));
            assertEquals("k1", sent.header("x-api-key"));
            // Null header, params and app id are accepted. No file exists at /feeds/none, so the
            // server answers 404 and the error text carries that code.
            Outcome<String> missing = Outcome.of(o -> api.GET("https://cdn.vendor.example/feeds/none", o, null, null, null));
            assertNull(missing.value);
            assertTrue(missing.error, missing.error.contains("404"));
            // Nothing answers at this address, so the request fails while connecting. The failure
            // still reaches the delegate as an error on the main thread.
            Outcome<String> noAnswer = Outcome.of(o -> api.GET("http://127.0.0.9:1/feed", o, null, null, null));
            assertTrue(noAnswer.error != null && noAnswer.onMainThread);

            // POST to base + path with form fields: the body whatever the status.
            Outcome<String> posted = Outcome.of(o -> api.POST("https://cdn.vendor.example/", "feeds/demoapp", o, new Pair<>("pin", "12 34")));
            assertEquals("feed body", posted.value);
            sent = last(server);
            assertEquals("POST", sent.method);
            assertEquals("/feeds/demoapp", sent.path);
            assertEquals("12 34", sent.form().get("pin"));
            // Unlike GET, a 404 from this POST arrives as a value holding the server's body, and
            // no error is set.
            Outcome<String> postedMissing = Outcome.of(o -> api.POST("https://cdn.vendor.example/", "feeds/none", o));
            assertTrue(postedMissing.error == null && postedMissing.value.contains("no data"));

            // POST with header and body: the status line passes through with the body.
            Outcome<Pair<StatusLine, String>> status = Outcome.of(o -> api.POST("https://cdn.vendor.example/feeds/none", o,
                    new Pair<>("x-api-key", "k2"), Collections.singletonList(new Pair<>("appID", "demoapp"))));
            // This variant delivers the status line alongside the body, so a 404 is a value here,
            // not an error.
            assertEquals(404, status.value.first.getStatusCode());
            assertTrue(status.value.second.contains("no data") && status.onMainThread);
            sent = last(server);
            assertEquals("k2", sent.header("x-api-key"));
            assertEquals("demoapp", sent.form().get("appID"));
            Outcome<Pair<StatusLine, String>> ok = Outcome.of(o -> api.POST("https://cdn.vendor.example/feeds/demoapp", o, null, null));
            assertEquals(200, ok.value.first.getStatusCode());
            assertEquals("feed body", ok.value.second);
            // Only a failed connection yields an error from this variant.
            assertTrue(Outcome.<Pair<StatusLine, String>>of(o -> api.POST("http://127.0.0.9:1/", o, null, null)).error != null);
        }
    }

    @Test
    public void newFragmentPushesAndBackPops() {
        CoordinatorActivity act = start().get();
        FragmentCoordinator frags = act.fragmentCoordinator;
        Fragment home = new Fragment();
        Fragment detail = new Fragment();
        int[] popped = {0};
        // Passing null to newFragment pushes nothing: the stack checked at 243 holds just home and
        // detail. The transactions commit only when the main looper is idled at 242.
        frags.newFragment(home);
        frags.newFragment(detail);
        frags.newFragment(null);
        // The listener is tied to detail, so popping detail at 246 raises the count to 1.
        frags.addOnFragmentPoppedListener(() -> popped[0]++, detail);
        idle();
        assertEquals(Arrays.asList(home, detail), frags.getFragStack());
        assertSame(detail, frags.getManager().findFragmentById(R.id.fragment_layout));

        act.onBackPressed();
        idle();
        assertEquals(List.of(home), frags.getFragStack());
        assertSame(home, frags.getManager().findFragmentById(R.id.fragment_layout));
        assertEquals(1, popped[0]);
        assertFalse(act.isFinishing());

        // Back on the last screen closes the activity and keeps the screen.
        act.onBackPressed();
        idle();
        assertTrue(act.isFinishing());
        assertEquals(List.of(home), frags.getFragStack());
    }

    @Test
    public void backgroundStepsRunOneAtATimeInTheirOrder() throws Exception {
        NetworkCoordinator network = start().get().networkCoordinator;
        CountDownLatch secondStarted = new CountDownLatch(1);
        List<String> steps = new Vector<>();
        // The first step waits up to 500 ms for the second step to start. If the two overlapped,
        // the latch opens and "overlapped" is recorded. Run one at a time, the wait times out and
        // "first" is recorded.
        network.runAsync(null, () -> {
            try {
                steps.add(secondStarted.await(500, TimeUnit.MILLISECONDS) ? "overlapped" : "first");
            } catch (InterruptedException e) {
                steps.add("interrupted");
            }
        }, () -> steps.add("first's post"));
        network.runAsync(null, () -> {
            secondStarted.countDown();
            steps.add("second");
        }, () -> steps.add("second's post"));
        // Post-steps run on the main looper, so each pass sleeps 10 ms and idles. That is up to
        // 200 passes, about 2 s, until all four entries are in.
        for (int i = 0; i < 200 && steps.size() < 4; i++) {
            Thread.sleep(10);
            idle();
        }
        // Background steps and post-steps are filtered apart and their orders checked separately,
        // since the first post-step may land before or after the second step.
        assertEquals(List.of("first", "second"), steps.stream().filter(s -> !s.endsWith("post")).collect(Collectors.toList()));
        assertEquals(List.of("first's post", "second's post"), steps.stream().filter(s -> s.endsWith("post")).collect(Collectors.toList()));
    }

    /**
     * Returns the most recent request the server recorded; the list must not be empty.
     */
    private static StandInServer.Request last(StandInServer server) {
        return server.requests.get(server.requests.size() - 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
