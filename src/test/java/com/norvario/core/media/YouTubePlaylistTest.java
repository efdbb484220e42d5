package com.norvario.core.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.norvario.core.AppDriver;
import com.norvario.core.R;
import com.norvario.stubs.StandInServer;
import com.squareup.moshi.Moshi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The YouTube playlist (type 37): the playlist's public feed as rows, a tap plays in the embed. */
@RunWith(RobolectricTestRunner.class)
public class YouTubePlaylistTest {

    @Test
    public void playlistListsTheFeedsVideosAndPlaysTheTappedOne() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launch();
            app.tap("County Videos");
            assertTrue(app.waitForText("Getting ready for storm season", 10000));
            assertTrue(String.valueOf(app.visibleTexts()), app.visibleTexts().containsAll(Arrays.asList("Budget hearing explained",
                    "How the county budget is set, in five minutes.", "County fair highlights")));
            StandInServer.Request feed = app.lastRequest("www.youtube.com", "/feeds/videos.xml");
            // The request's query map shows which playlist id the feature asked for.
            assertEquals("PLdemoCounty01", feed.query.get("playlist_id"));

            app.tap("County fair highlights");
            WebView player = app.activity().findViewById(R.id.youtube_playlist_player);
            assertEquals(View.VISIBLE, player.getVisibility());
            // The player loads the embed URL for the tapped video's id with autoplay=1.
            assertEquals("https://www.youtube.com/embed/eRb2FairDay2?autoplay=1", shadowOf(player).getLastLoadedUrl());
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aPlaylistLinkGivesItsListIdAFailedFeedFallsBackToTheCacheOrToTheEmptyText() throws Exception {
        // The manifest in the folder from dataWith() is edited and written back before the driver
        // is built on that folder.
        File data = AppDriver.dataWith();
        File manifest = new File(data, "manifests/demoapp.json");
        Map<String, Object> root = (Map<String, Object>) StandInServer.json(manifest);
        Map<String, Map<String, Object>> features = (Map<String, Map<String, Object>>) root.get("features");
        // A full playlist link replaces the plain id; the request checked below shows the list
        // parameter sent as playlist_id.
        features.get("countyVideos").put("url", "https://www.youtube.com/playlist?list=PLdemoCounty01");
        // The copy keeps every other field of countyVideos, so only the title and the url differ,
        // and the url names a playlist with no feed.
        Map<String, Object> other = new LinkedHashMap<>(features.get("countyVideos"));
        other.put("title", "Other Videos");
        other.put("url", "PLnoSuchList");
        features.put("otherVideos", other);
        ((List<Object>) ((Map<String, Object>) root.get("build")).get("one")).add("otherVideos");
        // Moshi's Object adapter turns the edited maps back into JSON.
        Files.writeString(manifest.toPath(), new Moshi.Builder().build().adapter(Object.class).toJson(root));

        try (AppDriver app = new AppDriver(data)) {
            app.launch();
            app.tap("County Videos");
            assertTrue(app.waitForText("Budget hearing explained", 10000));
            assertEquals("PLdemoCounty01", app.lastRequest("www.youtube.com", "/feeds/videos.xml").query.get("playlist_id"));
            app.back();

            // With the feed file deleted the second fetch fails, yet the titles still appear from
            // the first load's saved copy, and cache_message becomes visible.
            Files.delete(new File(data, "youtube/PLdemoCounty01.xml").toPath());
            app.tap("County Videos");
            assertTrue(app.waitForText("Budget hearing explained", 10000));
            assertEquals(View.VISIBLE, app.activity().findViewById(R.id.cache_message).getVisibility());
            app.back();

            app.tap("Other Videos");
            // With no feed and no saved copy, the screen shows its empty text and a toast reports
            // the error.
            assertTrue(app.waitForText("This playlist has no videos.", 10000));
            assertEquals("There was an error loading the playlist. Please try again later.", ShadowToast.getTextOfLatestToast());
        }
    }
}
