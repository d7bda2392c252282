/*
 * Started service that plays one sound per start request and stops itself when playback completes.
 * The extras pick the source: type 1 plays a raw resource id, type 2 plays a file path, and any
 * other type plays the bundled reset_sound. Each new request stops and releases the previous
 * player first, so at most one sound plays at a time; onDestroy releases whatever player is left.
 */
package com.jx885.coach.push;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.jx885.coach.R;

import java.io.File;

public class ServiceAudioTips extends Service {

	MediaPlayer mediaPlayer;

	@Override
	public void onCreate() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A request without extras has nothing to play, so the service stops instead of reading
		// default values.
		if (intent == null || intent.getExtras() == null) {
			stopSelf();
			return START_STICKY;
		}
		int type = intent.getExtras().getInt("type");
		int resId = intent.getExtras().getInt("resId");
		String resPath = intent.getExtras().getString("resPath");
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (type == 1) {
			mediaPlayer = MediaPlayer.create(this, resId);
		} else if (type == 2) {
			if (!TextUtils.isEmpty(resPath)) {
				mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(
						resPath)));
			} else {
				stopSelf();
				return START_STICKY;
			}
		} else {
			mediaPlayer = MediaPlayer.create(this, R.raw.reset_sound);
		}
		// MediaPlayer.create returns null when the source cannot be prepared, for example a path
		// to a missing file; the service then stops.
		if (mediaPlayer == null) {
			stopSelf();
			return START_STICKY;
		}

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Stopping here leads to onDestroy, which releases the finished player.
				stopSelf();
			}
		});
		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer == null) {
			return;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
