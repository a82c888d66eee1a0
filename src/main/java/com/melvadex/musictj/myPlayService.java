/*
 * Plays one audio file in a started service and reports its progress by broadcast. onStartCommand
 * releases any earlier player, then prepares and starts a new one. It also begins a self-reposting
 * task on the main looper that broadcasts position, duration and an end flag every second.
 * Completion sends a final broadcast flagged "1" and stops the service, and onDestroy releases the
 * player. The player sits in a static field, so the static control methods act on the last started
 * player and see null once it is released.
 */
package com.melvadex.musictj;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

/**
 * Plays the track that MusicTJ sends under "sentAudioLink" and broadcasts its progress about once
 * a second. MusicTJ drives the current player through the static methods below.
 */
public class myPlayService extends Service implements MediaPlayer.OnCompletionListener {

	public static final String BROADCAST_ACTION = "com.melvadex.musictj.seekprogress";

	// the player of the current track; null while nothing is loaded
	private static MediaPlayer mediaPlayer;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable sendUpdates = new Runnable() {

		@Override
		public void run() {

			sendProgress("0");
			// Reposting itself keeps the updates going once a second until removeCallbacks cancels
			// them.
			handler.postDelayed(this, 1000);

		}
	};

	// ---------------------------------------------------------------------------

	@Override
	public IBinder onBind(Intent intent) {

		// No binding is offered; the service is only started and stopped.
		return null;
	}

	// ---------------------------------------------------------------------------

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// a new start replaces the old track
		releaseMedia();

		try {

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setDataSource(intent.getStringExtra("sentAudioLink"));
			// prepare blocks until the source is ready, so start can follow at once. An unusable
			// source throws here or in setDataSource and skips to the catch.
			mediaPlayer.prepare();
			mediaPlayer.start();

			// The first update goes out at once, then one follows each second.
			handler.post(sendUpdates);

		} catch (Exception e) {
			// report the failure instead of crashing

			e.printStackTrace();

			Toast.makeText(getApplicationContext(),
					e.getClass().getName() + " " + e.getMessage(),
					Toast.LENGTH_LONG).show();

			// Stopping leads to onDestroy, which releases the half-built player and leaves the
			// field null.
			stopSelf();
		}

		// If the process is killed, the system does not recreate the service, so onStartCommand is
		// not re-run with a null intent.
		return START_NOT_STICKY;
	}

	// ---------------------------------------------------------------------------

	@Override
	public void onCompletion(MediaPlayer mp) {

		// Cancelled first, so no "0" update can follow the final "1".
		handler.removeCallbacks(sendUpdates);

		// the last broadcast tells MusicTJ that the song has ended
		sendProgress("1");

		// The player is only released in onDestroy, so sendProgress above could still read it.
		stopSelf();

	}

	// ---------------------------------------------------------------------------

	@Override
	public void onDestroy() {

		releaseMedia();

		super.onDestroy();
	}

	// ---------------------------------------------------------------------------

	private void releaseMedia() {

		handler.removeCallbacks(sendUpdates);

		if (mediaPlayer != null) {

			mediaPlayer.release();
			// Clearing the field makes isMediaPlaying report false and playMedia do nothing.
			mediaPlayer = null;

		}

	}

	// ---------------------------------------------------------------------------

	private void sendProgress(String songEnded) {

		// all extras are decimal strings, as MusicTJ.updateUI parses them
		Intent seekIntent = new Intent(BROADCAST_ACTION);
		// Position and duration are both milliseconds, read from the live player on each send.
		seekIntent.putExtra("counter", "" + mediaPlayer.getCurrentPosition());
		seekIntent.putExtra("mediamax", "" + mediaPlayer.getDuration());
		seekIntent.putExtra("song_ended", songEnded);

		sendBroadcast(seekIntent);

	}

	// ---------------------------------------------------------------------------

	public static boolean isMediaPlaying() {

		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public static void pauseMedia() {

		mediaPlayer.pause();
	}

	public static void playMedia() {

		if (mediaPlayer != null) {

			mediaPlayer.start();

		}
	}

	public static void seekMedia(int milliSeconds) {

		mediaPlayer.seekTo(milliSeconds);
	}

}
