/*
 * Opens the page link through the activity when the link button is clicked.
 */
package com.ixdavik.activity;

import android.view.View;

class FacebookClickListener implements View.OnClickListener {
    final FMFeedActivity activity;

    FacebookClickListener(FMFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openFacebookPage();
    }
}
