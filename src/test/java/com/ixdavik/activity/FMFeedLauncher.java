/*
 * The methods share state through static fields: launch sets screen and clears service. pass then
 * steps the main looper in 100 ms slices and, after each slice, turns the service starts and stops
 * the app requested into calls on the ServiceController held in service. startCommand waits for
 * the threads the service spawns, and shown and visibility turn drawables and views into resource
 * names and words for assertions. launch must run before pass, because pass relies on service
 * being reset.
 */
package com.ixdavik.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import java.time.Duration;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's start under Robolectric: does the host's part and no more. It launches FMFeedActivity,
 * lets device time pass on the main looper, hands each service that the app starts or stops to
 * Robolectric, and prints what the screen shows. Run by name (see README); the tests launch the
 * app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class FMFeedLauncher {
    /**
     * Kept static so tests can drive the activity's lifecycle, such as pause and destroy, after
     * launch returns.
     */
    static ActivityController<FMFeedActivity> screen;
    /**
     * The single live service; null means none runs, so the next started intent creates one.
     */
    static ServiceController<streamService> service;

    static FMFeedActivity launch() {
        service = null;
        // The device's part: every stream is playable and, being live, does not end.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        screen = Robolectric.buildActivity(FMFeedActivity.class).setup();
        return screen.get();
    }

    /** Lets millis of device time pass in steps of 100 ms, after each of which services are handed on. */
    static void pass(long millis) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long passed = 0;
        do {
            // The last slice is shortened, e.g. pass(250) idles 100, 100, then 50 ms; pass(0)
            // idles zero once yet still hands services on.
            looper.idleFor(Duration.ofMillis(Math.min(100, millis - passed)));
            passed += 100;
            // Stops are handled before starts, so a stop followed by a restart in one slice builds
            // a fresh service.
            while (application.getNextStoppedService() != null) {
                service.destroy();
                service = null;
            }
            for (Intent started; (started = application.getNextStartedService()) != null; ) {
                // When a service is already running, the new intent goes to that same instance, as
                // repeated startService calls do on a device.
                service = service == null ? Robolectric.buildService(streamService.class, started).create() : service.withIntent(started);
                startCommand(service);
            }
            // Runs tasks that the service work posted back to the main thread, such as button
            // updates, before the next slice.
            looper.idle();
        } while (passed < millis);
    }

    /** Starts the service and waits for the threads that it starts, which a device runs meanwhile. */
    static void startCommand(ServiceController<streamService> service) {
        // Snapshot of live threads; any thread present after the command but absent here is taken
        // as started by it and joined.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        service.startCommand(0, 1);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread)) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    static String shown(Drawable drawable) {
        // Works only for drawables that Robolectric recorded as created from a resource id.
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    static String visibility(View view) {
        return view.getVisibility() == View.VISIBLE ? "visible" : "invisible";
    }

    @Test
    public void start() {
        FMFeedActivity activity = launch();
        pass(10 * 1000);
        SeekBar volumeBar = activity.findViewById(R.id.volumeBar);
        System.out.println("stream_control: " + shown(FMFeedActivity.streamControlButton.getBackground())
                + "\nplaying: " + (streamService.mediaPlayer != null && streamService.mediaPlayer.isPlaying() ? streamService.currentUrl : "nothing")
                + "\nvolumeBar: " + volumeBar.getProgress() + " of " + volumeBar.getMax()
                + "\nadvertiseView: " + shown(activity.advertiseView.getDrawable())
                + "\nfb_page_link: " + visibility(activity.findViewById(R.id.fb_page_link)));
    }
}
