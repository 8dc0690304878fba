/*
 * A started service that plays the radio stream. Each start resolves the stream address on a new
 * thread: it downloads the configured link, takes the first http or https address from the
 * response, and then prepares the one static MediaPlayer. StreamPreparedListener then starts
 * playback and sets the activity's button. Stopping the service stops and releases the player and
 * clears the reference, so the activity's next click starts a fresh service.
 */
package com.ixdavik.activity;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;

public class streamService extends Service {
	
	public static MediaPlayer mediaPlayer;
	public static String currentUrl;
	public static int playbackState;
	
	public static Boolean isActive = false;
	
	/**
	 * Reads the whole response into memory and returns group 1 of the first match, the first http
	 * or https address, ending at whitespace or a quote. With no match it returns the initial
	 * empty string. On any exception it falls back to the stream_url resource.
	 */
	public String extractStreamUrl (String urlString) {
		String streamUrl = "";

		try {
			URL url = new URL(urlString);
			URLConnection ucon = url.openConnection();
			// This limit covers only connecting; reading has no timeout set here.
			ucon.setConnectTimeout(5 * 1000);
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
	        int current = 0;	 
	        while((current = bis.read()) != -1){
	             baf.append((byte)current);
	        }
	        bis.close();
	
	        /* Convert the Bytes read to a String. */
	        String response = new String(baf.toByteArray());
	        
	        Pattern pattern = Pattern.compile(".*?" + "((?:http|https)(?::\\/{2}[\\w]+)(?:[\\/|\\.]?)(?:[^\\s\"]*))", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	        Matcher matcher = pattern.matcher(response);
	        if (matcher.find()) {
	        	streamUrl = matcher.group(1).toString();
	        }
		} catch (IOException e) {
			Log.e("Exception", e.toString());
			streamUrl = getString(R.string.stream_url);
		} catch (Exception e) {
			Log.e("Exception", e.toString());
			streamUrl = getString(R.string.stream_url);
		}
		
		return streamUrl;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and is used only through startService and
		// stopService.
		return null;
	}
	
	@Override
	public void onDestroy () {
		mediaPlayer.stop();
		mediaPlayer.release();
		// Clearing the reference lets the activity's onClick and the next onStart see that no
		// player exists.
		mediaPlayer = null;
	}
	
    @Override
    public void onCreate() {
    	super.onCreate();
    }
    
    @Override
    public void onStart(Intent mIntent, int StartId) {
    	// The playlist download and prepare() block, so they run on their own thread.
    	new Thread(() -> {
    	try {
    		// Each start releases the previous player and replaces the static reference.
    		if (mediaPlayer != null) mediaPlayer.release();
    		mediaPlayer = new MediaPlayer();
    		Bundle extras = mIntent.getExtras();
	           
	        // An intent without extras plays the configured stream_url as station 1, without the
	        // playlist lookup.
	        if(extras != null) {
	        	currentUrl = extras.getString("url");
	        	FMFeedActivity.activeStation = extras.getInt("activeStation");
	        	
	        	currentUrl = extractStreamUrl(currentUrl);
	        } else {
	        	currentUrl = getString(R.string.stream_url);
	        	FMFeedActivity.activeStation = 1;
	        }
    		
    		mediaPlayer.setDataSource(currentUrl);
    		// Set before prepare(), whose prepared event reaches the main thread at any time.
    		mediaPlayer.setOnPreparedListener(new StreamPreparedListener(this));
    		mediaPlayer.prepare();
    		// The stream type is set after prepare().
    		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	} catch (IllegalArgumentException e){
    		// On any caught failure the thread ends, leaving playbackState unchanged and the
    		// button on its processing icon.
    		e.printStackTrace();
    	} catch (IllegalStateException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (NullPointerException e) {
    		e.printStackTrace();
    	}
    	}).start();
    }

}
