/*
 * Plays a short sound and releases the player when it finishes.
 */
package com.jx885.coach.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.jx885.coach.R;

/**
 * 提示音
 */
public class UtilAudio {

	/** 点赞的声音，播完释放 **/
	public static void like(Context ctx) {
		// create gives null when the sound cannot be prepared, and then nothing plays.
		MediaPlayer mp = MediaPlayer.create(ctx.getApplicationContext(), R.raw.like_main);
		if (mp == null) {
			return;
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();
	}
}
