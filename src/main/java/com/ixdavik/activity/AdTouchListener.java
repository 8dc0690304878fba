/*
 * Sends every touch on the ad image to nextAdImage, which jumps ahead to another page.
 */
package com.ixdavik.activity;

import android.view.MotionEvent;
import android.view.View;

class AdTouchListener implements View.OnTouchListener {
    final FMFeedActivity activity;

    AdTouchListener(FMFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.nextAdImage();
        // Returning false leaves the touch event unconsumed.
        return false;
    }

}
