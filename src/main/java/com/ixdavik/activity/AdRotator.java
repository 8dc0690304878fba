/*
 * Rotates the ad image: each run queues the next run ten seconds later, shows the image at the
 * current index and then advances the index.
 */
package com.ixdavik.activity;

class AdRotator implements Runnable {
    final FMFeedActivity activity;

    AdRotator(FMFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adHandler.postDelayed(activity.adRunnable, 10 * 1000);

        activity.updateFacebookVisibility();
        activity.advertiseView.setImageResource(activity.adImages[activity.adIndex]);
        activity.adIndex++;
        // For example, index 5 shows the last image, becomes 6 and wraps back to 0.
        if (activity.adIndex >= activity.adImages.length) {
            activity.adIndex = 0;
        }
    }
}
