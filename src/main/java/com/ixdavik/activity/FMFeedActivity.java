/*
 * The main screen of a single-station radio player. onCreate wires three parts: a play/pause
 * button, a volume bar, and a rotating ad banner with a link button. The button starts or stops
 * streamService through a shared static Intent. That service and its listener share state with
 * this class through static fields such as mediaPlayer, activeStation and streamControlButton. The
 * ad index is shared by AdRotator, by touches on the banner and by the link button's visibility
 * check.
 */
package com.ixdavik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

public class FMFeedActivity extends Activity implements View.OnClickListener {

	/**
	 * Static fields, so streamService and its listeners can read them without holding this
	 * activity.
	 */
	public static Intent streamIntent;
    public static String streamUrl;
    public static MediaPlayer mediaPlayer;
    public static int streamStatus;
    public static Button streamControlButton;
    public static int activeStation;
    private Button facebookLink;

    AudioManager audioManager;
    private SeekBar volumeBar;

    Handler adHandler = new Handler();
    Runnable adRunnable = null;
    int adIndex = 0;
    /**
     * Six images alternate with the processing image at the odd indexes; index 4 is the page whose
     * link button is shown.
     */
    final int[] adImages = {R.drawable.advertising_button_page, R.drawable.processing_page, R.drawable.fb_page, R.drawable.processing_page, R.drawable.fb_page, R.drawable.processing_page};

    ImageView advertiseView;

    static Context context;

    private final Handler startHandler = new Handler();
    private final Runnable autoStartRunnable = new AutoStartRunnable(this);

    private void initStreamControl () {
        streamControlButton = (Button)findViewById(R.id.stream_control);
        streamControlButton.setOnClickListener(this);
        streamUrl = getString(R.string.stream_url);
        mediaPlayer = streamService.mediaPlayer;
        // The extra "url" is resolved by the service to the real stream address, and
        // "activeStation" 1 makes the prepared listener show the pause icon.
        streamIntent = new Intent(FMFeedActivity.this, streamService.class);
    	streamIntent.putExtra("url", streamUrl);
    	streamIntent.putExtra("activeStation", 1);

        // start the stream after a second unless it is already playing
        startHandler.postDelayed(autoStartRunnable, 1000);
    }

    private void initVolumeBar () {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // get the maximum volume
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int intCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        volumeBar = (SeekBar) findViewById(R.id.volumeBar);
        volumeBar.setMax(maxVolume);
        // The bar's maximum equals the stream's maximum volume, so progress values map directly to
        // volume steps.
        volumeBar.setProgress(intCurrentVolume);

        volumeBar.setOnSeekBarChangeListener(new VolumeChangeListener(this));
    }


    private void initAds() {
        advertiseView = (ImageView)findViewById(R.id.advertiseView);
        facebookLink = (Button)findViewById(R.id.fb_page_link);

        layoutFacebookButton();

        // The first rotation comes ten seconds after setup and shows index 0.
        adIndex = 0;

        adRunnable = new AdRotator(this);

        adHandler.postDelayed(adRunnable, 10 * 1000);

        advertiseView.setOnTouchListener(new AdTouchListener(this));

        facebookLink.setOnClickListener(new FacebookClickListener(this));
    }

    // Sizes and positions the Facebook button relative to the screen height and density
    private void layoutFacebookButton() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayHeight = metrics.heightPixels;
        float displayDensity = getApplicationContext().getResources().getDisplayMetrics().density;


        facebookLink.setHeight((int)(120 * displayDensity));
        facebookLink.setWidth((int)(100 * displayDensity));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)facebookLink.getLayoutParams();
        // Margins are divided by density, not multiplied. For example, a height of 1920 at density
        // 2 gives side margins of 25 and a top margin of (1920 - 49 - 348.5) / 2 / 2 = 380.
        layoutParams.setMargins((int)(50 / displayDensity), (int)((displayHeight - (98.0f / displayDensity) - (697.0f / displayDensity)) / 2 / displayDensity), (int)(50 / displayDensity), 0);

        facebookLink.setLayoutParams(layoutParams);
    }

    final void updateFacebookVisibility() {
        // The button is visible only while the image at index 4 is shown; callers run this with
        // that image's index.
        if (adIndex == 4) {
            facebookLink.setVisibility(View.VISIBLE);
        } else {
            facebookLink.setVisibility(View.INVISIBLE);
        }
    }

    final void nextAdImage() {
        // An even index is first moved to the odd one after it, so touches land on 2, 4 or 1. For
        // example, 0 goes to 2, 2 to 4, and 4 to 6, which wraps to 1.
        if (adIndex % 2 == 0) {
            adIndex++;
        }
        adIndex++;

        if (adIndex >= adImages.length) {
            // This wraps to 1, not to 0 as AdRotator does.
            adIndex = 1;
        }

        updateFacebookVisibility();
        advertiseView.setImageResource(adImages[adIndex]);
    }

    final void openFacebookPage() {
        Intent fbNav = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleradiopage"));
        startActivity(fbNav);
    }

    @Override
    public void onClick(View v) {
        // The reference is read again from the service on each click, because the service replaces
        // or clears it on each start and destroy.
        mediaPlayer = streamService.mediaPlayer;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // Stopping the service runs its onDestroy, which stops and releases the player.
                stopService(streamIntent);
                streamControlButton.setBackgroundResource(R.drawable.button_play);
            } else {
                streamControlButton.setBackgroundResource(R.drawable.button_processing);
                startService(streamIntent);
            }
        } else {
            // With no player yet, a click always starts the service.
            streamControlButton.setBackgroundResource(R.drawable.button_processing);
            startService(streamIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streamfeed);

        context = FMFeedActivity.this;

        initStreamControl();
        initVolumeBar();

        initAds();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back opens the home screen and returns true, so this activity is not finished by the
            // back key.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onDestroy()
    {
        // AdRotator reposts itself, so it is removed here or it would keep rotating this dead screen.
        adHandler.removeCallbacks(adRunnable);
        super.onDestroy();
    }
}
