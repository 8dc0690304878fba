/*
 * Called when the service's player is prepared: it marks playback as started, begins the audio and
 * switches the shared button's icon.
 */
package com.ixdavik.activity;

import android.media.MediaPlayer;

class StreamPreparedListener implements MediaPlayer.OnPreparedListener {
    final streamService service;

    StreamPreparedListener(streamService service) {
        this.service = service;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // AutoStartRunnable reads this value to avoid starting the service a second time.
        streamService.playbackState = 1;
        mp.start();
        // The activity always sends station 1, so the pause icon shows while playing.
        if (FMFeedActivity.activeStation == 1) {
            FMFeedActivity.streamControlButton.setBackgroundResource(R.drawable.button_pause);
        } else {
            FMFeedActivity.streamControlButton.setBackgroundResource(R.drawable.button_play);
        }
    }
}
