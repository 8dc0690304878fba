/*
 * Drives FMFeedActivity through FMFeedLauncher and checks what the user sees and hears: the
 * stream-control button's drawable, whether streamService's static player plays, the music volume,
 * the rotating banner and the Facebook link. FMFeedLauncher launches the screen and advances
 * device time on the main looper. Each test resets streamService's static fields and launches
 * afresh. It then calls pass so that scheduled work and started services take effect before
 * asserting.
 */
package com.ixdavik.activity;

import static com.ixdavik.activity.FMFeedLauncher.pass;
import static com.ixdavik.activity.FMFeedLauncher.shown;
import static com.ixdavik.activity.FMFeedLauncher.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FMFeedActivityTest {
    FMFeedActivity activity;
    Button facebookLink;

    @Before
    public void launch() {
        // A new process starts with the app's static fields at their defaults.
        streamService.mediaPlayer = null;
        // With playbackState 0 the one-second auto-start runs;
        // doesNotStartTheStreamWhenItIsAlreadyPlaying sets it to 1 to show that the start is then
        // skipped.
        streamService.playbackState = 0;
        activity = FMFeedLauncher.launch();
        facebookLink = activity.findViewById(R.id.fb_page_link);
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp-xhdpi")
    public void opensWithTheFacebookButtonSizedAndPlacedForTheScreen() {
        assertEquals("button_play", shown(FMFeedActivity.streamControlButton.getBackground()));
        // These pixel sizes and margins hold for the screen qualifier set in @Config; a different
        // qualifier changes what is expected.
        assertEquals(240, facebookLink.getMinHeight());
        assertEquals(200, facebookLink.getMinWidth());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) facebookLink.getLayoutParams();
        assertEquals(Arrays.asList(25, 380, 25, 0), Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
    }

    @Test
    public void startsTheStreamOneSecondAfterLaunch() {
        // 900 ms and then 100 ms bracket the one-second start delay: no player exists at 900 ms
        // and one is playing at 1000 ms.
        pass(900);
        assertNull(streamService.mediaPlayer);
        pass(100);
        assertTrue(streamService.mediaPlayer.isPlaying());
        assertEquals("button_pause", shown(FMFeedActivity.streamControlButton.getBackground()));
    }

    @Test
    public void doesNotStartTheStreamWhenItIsAlreadyPlaying() {
        streamService.playbackState = 1;
        pass(1000);
        assertNull(streamService.mediaPlayer);
    }

    @Test
    public void playButtonStopsAndRestartsTheStream() {
        pass(1000);
        FMFeedActivity.streamControlButton.performClick();
        // pass(0) still runs one zero-length looper step and hands the stop request to
        // Robolectric, so the service is destroyed before the asserts.
        pass(0);
        assertNull(streamService.mediaPlayer);
        assertEquals("button_play", shown(FMFeedActivity.streamControlButton.getBackground()));

        FMFeedActivity.streamControlButton.performClick();
        // Right after the click, before any time passes, the button shows the processing drawable;
        // only the following pass(0) starts the service and turns it to pause.
        assertEquals("button_processing", shown(FMFeedActivity.streamControlButton.getBackground()));
        pass(0);
        assertTrue(streamService.mediaPlayer.isPlaying());
        assertEquals("button_pause", shown(FMFeedActivity.streamControlButton.getBackground()));
    }

    @Test
    public void volumeBarFollowsAndSetsTheMusicVolume() {
        SeekBar volumeBar = activity.findViewById(R.id.volumeBar);
        assertEquals(activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volumeBar.getMax());
        assertEquals(activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), volumeBar.getProgress());
        // SeekBar clamps progress to its max, so the assert compares against the bar's actual
        // progress rather than the old value plus three.
        volumeBar.setProgress(volumeBar.getProgress() + 3);
        assertEquals(volumeBar.getProgress(), activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void bannerRotatesEveryTenSecondsAndShowsFacebookAtSlotFour() {
        List<String> seen = new ArrayList<>();
        // Each of the seven 10-second steps records the drawable and link visibility; fb_page
        // appears twice, but the link is visible only the second time, at slot four.
        for (int rotation = 0; rotation < 7; rotation++) {
            pass(10 * 1000);
            seen.add(shown(activity.advertiseView.getDrawable()) + " " + visibility(facebookLink));
        }
        assertEquals(Arrays.asList("advertising_button_page invisible", "processing_page invisible", "fb_page invisible",
                "processing_page invisible", "fb_page visible", "processing_page invisible", "advertising_button_page invisible"), seen);
    }

    @Test
    public void bannerStopsRotatingOnceTheScreenIsDestroyed() {
        // Pausing, stopping and destroying through the controller must cancel the rotation, so ten
        // seconds later adIndex is still at its initial 0.
        FMFeedLauncher.screen.pause().stop().destroy();
        pass(10 * 1000);
        assertEquals(0, activity.adIndex);
    }

    @Test
    public void touchingTheBannerJumpsAheadAndWrapsToOne() {
        List<String> seen = new ArrayList<>();
        for (int touch = 0; touch < 4; touch++) {
            // Each ACTION_DOWN advances adIndex by two, wrapping past four to one, as the expected
            // 2, 4, 1, 2 shows; the link is visible only at 4.
            activity.advertiseView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            seen.add(activity.adIndex + " " + shown(activity.advertiseView.getDrawable()) + " " + visibility(facebookLink));
        }
        assertEquals(Arrays.asList("2 fb_page invisible", "4 fb_page visible", "1 processing_page invisible", "2 fb_page invisible"), seen);
    }

    @Test
    public void facebookButtonOpensTheStationPage() {
        facebookLink.performClick();
        // Robolectric records the started intent instead of opening a browser, so the test can
        // inspect its action and data.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.facebook.com/exampleradiopage", opened.getDataString());
    }

    @Test
    public void backGoesHomeWithoutClosingTheScreen() {
        // A true return means Back is consumed; the screen sends a home intent instead of
        // finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }
}
