/*
 * Applies the volume bar's position to the device's music stream volume.
 */
package com.ixdavik.activity;

import android.media.AudioManager;
import android.widget.SeekBar;

class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {
    final FMFeedActivity activity;

    VolumeChangeListener(FMFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is passed as the volume index, since the bar's maximum was set to the stream's
        // maximum. Flag 0 shows no system volume panel, and fromUser is ignored, so setting the
        // progress in code also changes the volume.
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
