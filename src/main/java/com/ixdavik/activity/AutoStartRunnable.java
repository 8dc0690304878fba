/*
 * Posted one second after the activity is set up, it starts the stream service unless the
 * service's playback state is already 1.
 */
package com.ixdavik.activity;

class AutoStartRunnable implements Runnable {
    final FMFeedActivity activity;

    AutoStartRunnable(FMFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FMFeedActivity.streamStatus = streamService.playbackState;
        // StreamPreparedListener sets the state to 1 once playback begins.
        if (FMFeedActivity.streamStatus != 1) {
            activity.startService(FMFeedActivity.streamIntent);
        }
    }
}
