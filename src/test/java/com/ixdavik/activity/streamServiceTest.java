/*
 * Tests which URL streamService picks and stores in its static currentUrl, together with
 * FMFeedActivity.activeStation, against a playlist served by a local HttpServer. The playlist
 * handler waits on the answer latch, whose default count of zero never blocks. One test swaps in a
 * latch of one to show that the read runs off the main thread.
 */
package com.ixdavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class streamServiceTest {
    HttpServer server;
    String base;
    String streamUrl = RuntimeEnvironment.getApplication().getString(R.string.stream_url);
    CountDownLatch answer = new CountDownLatch(0);

    @Before
    public void servePlaylist() throws IOException {
        // These static fields outlive a test, so they are cleared to make each test see only the
        // service's own writes.
        streamService.currentUrl = null;
        FMFeedActivity.activeStation = 0;
        // Port 0 lets the system pick a free port, which base then carries.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Lines starting with # are skipped, so the expected pick is the first URL line, base +
        // /live, not the later one.
        byte[] playlist = ("#EXTM3U\n#EXTINF:-1,Station\n" + base + "/live\nhttps://example.org/other\n").getBytes();
        server.createContext("/stream.m3u", exchange -> {
            try {
                // await gives up after two seconds even without a countdown, so the handler holds
                // a request at most that long.
                answer.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, playlist.length);
            exchange.getResponseBody().write(playlist);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    static void start(Intent intent) {
        FMFeedLauncher.startCommand(Robolectric.buildService(streamService.class, intent).create());
    }

    @Test
    public void playsTheFirstUrlOfThePlaylist() {
        start(new Intent().putExtra("url", base + "/stream.m3u").putExtra("activeStation", 1));
        assertEquals(base + "/live", streamService.currentUrl);
        // The activeStation extra of 1 passed in the intent ends up in
        // FMFeedActivity.activeStation.
        assertEquals(1, FMFeedActivity.activeStation);
    }

    @Test
    public void readsThePlaylistWithoutHoldingUpTheMainThread() throws InterruptedException {
        answer = new CountDownLatch(1);
        // Calls startCommand directly rather than through FMFeedLauncher.startCommand, so the test
        // does not wait for the reading thread.
        Robolectric.buildService(streamService.class, new Intent().putExtra("url", base + "/stream.m3u")).create().startCommand(0, 1);
        assertNotEquals(base + "/live", streamService.currentUrl);
        answer.countDown();
        // Polls up to 500 times at 10 ms, about five seconds, for the background read to finish.
        for (int wait = 0; wait < 500 && !(base + "/live").equals(streamService.currentUrl); wait++) {
            Thread.sleep(10);
        }
        assertEquals(base + "/live", streamService.currentUrl);
    }

    @Test
    public void playsStreamUrlWhenThePlaylistCannotBeRead() {
        // HttpServer answers 404 for a path with no context, so the service must fall back to the
        // stream_url string.
        start(new Intent().putExtra("url", base + "/missing.m3u"));
        assertEquals(streamUrl, streamService.currentUrl);
    }

    @Test
    public void playsStreamUrlAsItIsWithoutExtras() {
        start(new Intent());
        assertEquals(streamUrl, streamService.currentUrl);
        // Even without an activeStation extra, the station still ends as 1.
        assertEquals(1, FMFeedActivity.activeStation);
    }
}
