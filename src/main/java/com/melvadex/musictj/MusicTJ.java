package com.melvadex.musictj;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Main player screen. Playback runs in myPlayService; this activity starts and stops it, drives it
 * through its static methods, and redraws progress from the broadcasts it sends.
 */
public class MusicTJ extends Activity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

	// -------------------------settings variables----------------------

	private String songTitle = "";

	private String songPath = "";

	/**
	 * These keys are also read by RecentListItems, which returns the chosen path under SONG_PATH.
	 */
	public static final String SONG_PATH = "songPath";
	public static final String SONG_TITLE = "songTitle";

	// path of recent played items
	public static final String RECENTITEMS = "recentPlayed";

	/**
	 * RecentListItems opens the same preferences file by this name, so both values must stay
	 * equal. PREFS_SONGS holds pause positions keyed by song title.
	 */
	public static final String PREFS_ACTIVITY = "MusicTJ_Activity";
	public static final String PREFS_SONGS = "MusicTJ_Songs";

	// -------------------------Activity variables-----------------------

	private ImageButton btnPlay;
	private ImageButton btnStop;
	private ImageButton btnPlay_Time;
	private ImageButton btnPlaylist;
	private ImageButton btnHelp;
	private ImageButton btnRecentItems;

	/**
	 * Last values received from the service broadcast, in milliseconds. They stay 0 until the
	 * first broadcast arrives after the activity is created.
	 */
	private int seekMax;
	private int seekProgress;

	/**
	 * Set from each broadcast; 1 means the service reported the track finished.
	 */
	private static int songEnded = 0;

	// buffer broadcast receiver information
	public static final String MUSIC_STATUS = "isMusicPlaying";
	public static final String BROADCAST_SEEKBAR = "com.melvadex.musictj.sendseekbar";

	private SeekBar songProgressBar;
	private TextView songTitleLabel;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;

	private EditText txtHr;
	private EditText txtMin;
	private EditText txtSec;

	Intent serviceIntent;

	// Broadcast receiver parameters
	boolean mBroadcastIsRegistered;
	boolean mBufferBroadcastIsRegistered;

	private Utilities utils;

	// recent items collection
	RecentItemList recentItems;

	TelephonyManager telephonyManager;
	PhoneStateListener listener;

	// ----------------change activity from Default to Saved----------
	SharedPreferences savedActivityDetails;
	SharedPreferences savedPauseTime;

	// ---------------------------------------------------------------------------

	/**
	 * Save user preferences
	 */

	private void save_Preferences() {

		putPref(PREFS_ACTIVITY, SONG_TITLE, songTitle);
		putPref(PREFS_ACTIVITY, SONG_PATH, songPath);

	}

	private void load_Preferences() {

		songTitle = getPref(PREFS_ACTIVITY, SONG_TITLE);
		songPath = getPref(PREFS_ACTIVITY, SONG_PATH);

	}

	// ---------------------------------------------------------------------------

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent serviceIntent) {

			// update the UI with the progress sent by the service
			updateUI(serviceIntent);

		}
	};

	// ---------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);

		// One intent is reused for every start and stop, so each new track overwrites its extras.
		serviceIntent = new Intent(MusicTJ.this, myPlayService.class);

		utils = new Utilities();

		recentItems = new RecentItemList();

		savedActivityDetails = getSharedPreferences(PREFS_ACTIVITY,
				MODE_PRIVATE);
		savedPauseTime = getSharedPreferences(PREFS_SONGS, MODE_PRIVATE);

		initializeAllButtons();

		setListeners();

		// Runs last because it touches the views and needs the preference objects set above. If
		// the service is still running, this reattaches to it.
		load_Activity_settings();
	}

	// ---------------------------------------------------------------------------

	/**
	 * Initialize all required buttons
	 */

	private void initializeAllButtons() {

		btnPlay = findViewById(R.id.btnPlay);
		btnStop = findViewById(R.id.btnStop);
		btnPlay_Time = findViewById(R.id.btnPlay_Time);
		btnPlaylist = findViewById(R.id.btnPlaylist);
		btnHelp = findViewById(R.id.btnhelp);
		btnRecentItems = findViewById(R.id.btnRecentPlayed);

		songProgressBar = findViewById(R.id.songProgressBar);
		songTitleLabel = findViewById(R.id.songTitle);
		songCurrentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = findViewById(R.id.songTotalDurationLabel);

		txtHr = findViewById(R.id.txt_hours);
		txtMin = findViewById(R.id.txt_minutes);
		txtSec = findViewById(R.id.txt_seconds);

	}

	// ---------------------------------------------------------------------------

	/**
	 * Set listeners to all UI widgets
	 */

	private void setListeners() {

		// Listening to play button
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A running service means a track is loaded, so the button toggles pause and
				// resume. Otherwise it starts the saved song from songPath.
				if (isMyServiceRunning()) {

					// if music is playing then pause it
					playButton();

				} else {

					playNewTrack();

				}

			}
		});

		// Listening to stop button
		btnStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				stopButton();

			}
		});

		// Listening to play list button
		btnPlaylist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Launch Song List Activity
				Intent i = new Intent(getApplicationContext(),
						PlayListActivity.class);

				// hard coded request code, could be anything
				startActivityForResult(i, 100);

			}
		});

		// Listening to recent items button
		btnRecentItems.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Launch Recent Items Activity
				Intent i = new Intent(getApplicationContext(),
						RecentListItems.class);

				// hard coded request code, could be anything
				startActivityForResult(i, 101);

			}
		});

		// Listening to help button
		btnHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Launch Help Activity
				startActivity(new Intent(getApplicationContext(),
						HelpActivity.class));

			}
		});

		// Listening to play time button
		btnPlay_Time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// get hour, minute and second from user input
				int hours, minutes, seconds;
				try {
					hours = Integer.parseInt(txtHr.getText().toString());
					minutes = Integer.parseInt(txtMin.getText().toString());
					seconds = Integer.parseInt(txtSec.getText().toString());
				} catch (NumberFormatException e) {
					// an empty field is no number
					Toast.makeText(getApplicationContext(), "Wrong input",
							Toast.LENGTH_SHORT).show();
					return;
				}

				int milliSec;

				// minutes and seconds can't be more than 60
				if ((minutes > 60) || (seconds > 60)) {

					Toast.makeText(getApplicationContext(), "Wrong input",
							Toast.LENGTH_SHORT).show();

				} else {

					// convert user input to milliSeconds
					milliSec = (int) utils.timerToMilliSeconds(hours, minutes,
							seconds);

					// The entered time is used only while the track is playing. When paused or
					// stopped, playNewTrack restarts the track with only path and title as extras,
					// and its fetchPauseTime overwrites the time fields.
					if (isMyServiceRunning()) {

						if (myPlayService.isMediaPlaying()) {

							myPlayService.seekMedia(milliSec);

						} else {

							playNewTrack();

						}

					} else {

						playNewTrack();

					}

				}

			}

		});

	}

	// ---------------------------------------------------------------------------

	protected void stopButton() {

		// The receiver is dropped before the service is stopped, so no progress broadcast can
		// redraw the bar after the reset below.
		if (mBroadcastIsRegistered) {

			try {

				unregisterReceiver(broadcastReceiver);
				mBroadcastIsRegistered = false;

			} catch (Exception e) {
				// report the failure instead of crashing

				e.printStackTrace();

				Toast.makeText(getApplicationContext(),
						e.getClass().getName() + " " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}

		try {

			stopService(serviceIntent);

		} catch (Exception e) {
			// report the failure instead of crashing

			e.printStackTrace();

			Toast.makeText(getApplicationContext(),
					e.getClass().getName() + " " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		songProgressBar.setProgress(0);
		btnPlay.setImageResource(R.drawable.btn_play);
		songCurrentDurationLabel.setText("00:00:00");

	}

	// ---------------------------------------------------------------------------

	protected void playNewTrack() {

		// stop the running service
		stopService(serviceIntent);

		// The running service is stopped even when no song has been chosen. An empty songPath then
		// leaves the player stopped with nothing else changed.
		if (!"".equals(songPath)) {

			// insert song path into recent items list and save it, so the reload in onResume
			// keeps this path the newest
			recentItems.insertItem(songPath);
			save_recentItems();

			// This only fills the time fields with the saved pause position for this title; the
			// position is not sent to the service.
			fetchPauseTime();

			// put path and title information to service
			serviceIntent.putExtra("sentAudioLink", songPath);
			serviceIntent.putExtra("sentAudioTitle", songTitle);

			// start the service and player
			startService(serviceIntent);

			// set UI accordingly
			songTitleLabel.setText(songTitle);
			btnPlay.setImageResource(R.drawable.btn_pause);

			// register the receiver if not already done so

			if (!mBroadcastIsRegistered) {

				try {

					// register the broadcast receiver for current song track
					registerReceiver(
							broadcastReceiver,
							new IntentFilter(myPlayService.BROADCAST_ACTION));
					mBroadcastIsRegistered = true;

				} catch (Exception e) {
					// report the failure instead of crashing

					e.printStackTrace();

					Toast.makeText(getApplicationContext(),
							e.getClass().getName() + " " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}

			}

			// Persists path and title so the next start of the activity shows the same song.
			save_Preferences();

		}

	}

	// ---------------------------------------------------------------------------

	protected void playButton() {

		// Reached only from the play button while isMyServiceRunning() is true.
		if (myPlayService.isMediaPlaying()) {

			// pause the music
			myPlayService.pauseMedia();

			// The saved position is seekProgress from the last broadcast, not read from the
			// player, so it can trail the real position by one update.
			recordPauseTime();

			// show the play button image
			btnPlay.setImageResource(R.drawable.btn_play);

		} else {

			fetchPauseTime();

			// resume the music
			myPlayService.playMedia();

			// show the pause button image
			btnPlay.setImageResource(R.drawable.btn_pause);

		}

	}

	// ---------------------------------------------------------------------------

	private void updateUI(Intent serviceIntent) {

		String counter = serviceIntent.getStringExtra("counter");
		String mediamax = serviceIntent.getStringExtra("mediamax");
		String strSongEnded = serviceIntent.getStringExtra("song_ended");

		// All three extras arrive as decimal strings; counter and mediamax feed the millisecond
		// timer.
		seekProgress = Integer.parseInt(counter);
		seekMax = Integer.parseInt(mediamax);

		songEnded = Integer.parseInt(strSongEnded);

		songProgressBar.setMax(seekMax);
		songProgressBar.setProgress(seekProgress);

		// Displaying Total Duration time
		songTotalDurationLabel.setText(utils.milliSecondsToTimer(seekMax));
		// Displaying time completed playing
		songCurrentDurationLabel.setText(utils.milliSecondsToTimer(seekProgress));

		// song has ended, reset the UI
		if (songEnded == 1) {

			// Reloads preferences and, once the service is gone, resets the controls to the
			// stopped state.
			load_Activity_settings();

		}

	}

	// ---------------------------------------------------------------------------

	/**
	 * Load activity details from shared preferences When in-activity comes into
	 * focus. fetch the information from saved details and update UI
	 * accordingly.
	 */

	public void load_Activity_settings() {

		// extract information from shared preference
		load_Preferences();

		// song is running already...
		// pickup where we left off
		if (isMyServiceRunning()) {

			// register the receiver if not already done so

			if (!mBroadcastIsRegistered) {

				try {

					// register the broadcast receiver for current song track
					registerReceiver(
							broadcastReceiver,
							new IntentFilter(myPlayService.BROADCAST_ACTION));
					mBroadcastIsRegistered = true;

				} catch (Exception e) {
					// report the failure instead of crashing

					e.printStackTrace();

					Toast.makeText(getApplicationContext(),
							e.getClass().getName() + " " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}

			}

			// if current song is playing
			if (myPlayService.isMediaPlaying()) {

				// show the pause button image
				btnPlay.setImageResource(R.drawable.btn_pause);

			} else {

				// we are paused !
				// show the play button image
				btnPlay.setImageResource(R.drawable.btn_play);

			}

			// change the label of the main player title
			songTitleLabel.setText(songTitle);

			// restore the last known progress
			songProgressBar.setMax(seekMax);
			// These are the values of the last broadcast; right after creation they are 0 until
			// the receiver gets the next update.
			songProgressBar.setProgress(seekProgress);

		} else {
			// song is ended or not started yet ... reset everything

			// set stop stuffs to start
			btnPlay.setImageResource(R.drawable.btn_play);
			songTitleLabel.setText(songTitle);
			// The bar range stays 0 to 100 until a new track reports its duration.
			songProgressBar.setMax(100);
			songProgressBar.setProgress(0);
			songCurrentDurationLabel.setText("00:00:00");

		}

	}

	// ---------------------------------------------------------------------------

	@Override
	protected void onRestart() {

		// onResume runs after this and repeats the same loads. Reloading is harmless because
		// insertItem moves a path that is already present to the tail, so the list neither grows
		// nor changes order.
		load_Preferences();
		load_recentItems();
		fetchPauseTime();

		super.onRestart();
	}

	// ---------------------------------------------------------------------------

	@Override
	protected void onStop() {

		// Each save replaces the previous value, so saving again on stop and destroy keeps the
		// latest state.
		save_Preferences();
		save_recentItems();

		super.onStop();
	}

	// ---------------------------------------------------------------------------

	@Override
	protected void onDestroy() {

		save_Preferences();
		save_recentItems();

		super.onDestroy();

	}

	// ---------------------------------------------------------------------------

	@Override
	protected void onPause() {

		// unregister receiver
		if (mBroadcastIsRegistered) {

			try {

				// Progress updates are not received while the activity is in the background;
				// onResume registers again.
				unregisterReceiver(broadcastReceiver);
				mBroadcastIsRegistered = false;

			} catch (Exception e) {
				// report the failure instead of crashing

				e.printStackTrace();

				Toast.makeText(getApplicationContext(),
						e.getClass().getName() + " " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}

		save_Preferences();
		save_recentItems();

		super.onPause();
	}

	// ---------------------------------------------------------------------------

	@Override
	protected void onResume() {

		// register the receiver if not already done so
		if (!mBroadcastIsRegistered) {

			// The flag prevents a second registration of the same receiver; every registration
			// point checks it.
			try {

				// register the broadcast receiver for current song track
				registerReceiver(broadcastReceiver, new IntentFilter(
						myPlayService.BROADCAST_ACTION));
				mBroadcastIsRegistered = true;

			} catch (Exception e) {
				// report the failure instead of crashing

				e.printStackTrace();

				Toast.makeText(getApplicationContext(),
						e.getClass().getName() + " " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}

		}

		load_Preferences();
		load_recentItems();
		fetchPauseTime();

		super.onResume();
	}

	// ---------------------------------------------------------------------------

	/**
	 * Receiving song path from playlist or recent items view and play the song
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The branch depends on the result code the child sets, not the request code.
		// RecentListItems returns 101 after a pick and 102 when its list is empty; 102 matches
		// neither branch and changes nothing.
		if (resultCode == 100) {

			// for playlist activity request
			// get path from extra and derive the title from it
			songPath = data.getExtras().getString(SONG_PATH);
			songTitle = utils.songTitle(songPath);

			save_Preferences();

			// play the selected song
			playNewTrack();

		} else if (resultCode == 101) {

			// for recent items selection
			// get path from extra and derive the title from it
			songPath = data.getExtras().getString(SONG_PATH);
			songTitle = utils.songTitle(songPath);

			save_Preferences();

			// play the selected song
			playNewTrack();

		}

	}

	// ---------------------------------------------------------------------------

	@Override
	public void onCompletion(MediaPlayer arg0) {

	}

	// ---------------------------------------------------------------------------

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Any configuration change requests portrait orientation again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// ---------------------------------------------------------------------------

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	// ---------------------------------------------------------------------------

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	// ---------------------------------------------------------------------------

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	// ---------------------------------------------------------------------------

	/**
	 * Recent items will store 10 most recent items
	 */

	private class RecentItemList implements Iterable<String> {

		/**
		 * Oldest path at the head, newest at the tail; at most 10 entries and no duplicates.
		 */
		private LinkedList<String> items;
		/**
		 * Counts entries up to the limit of 10; a duplicate insert never changes it.
		 */
		private int size;

		/**
		 * an inner class to create a dynamic list that store recently played
		 * items
		 */

		RecentItemList() {

			items = new LinkedList<String>();
			size = 0;

		}

		public int getSize() {

			return size;
		}

		// insert a newly played item

		public void insertItem(String item) {

			// linear time
			int num = items.indexOf(item);

			// A repeated path moves to the tail as the newest entry without changing the count.
			if (num != -1) {
				// if it already exist then remove it and add the item at the
				// end of the list
				String thisItem = items.remove(num);

				items.add(thisItem);

			} else {
				// if not present then add the new recent played item to the
				// end or
				// remove the oldest played item and add the new one if limit
				// exceeds

				if (size < 10) {

					items.add(item);
					size++;

				} else {

					// At 10 entries the oldest one at the head is evicted. For example, after 11
					// distinct plays only the last 10 remain.
					items.removeFirst();
					items.add(item);

				}

			}

		}

		@Override
		public Iterator<String> iterator() {

			return items.iterator();
		}

	}

	// ---------------------------------------------------------------------------

	private void save_recentItems() {

		if (recentItems != null) {

			// Stored as one newline-terminated path per line, oldest first, so loading in the same
			// order rebuilds the same list. An empty list writes an empty string.
			StringBuilder str = new StringBuilder();

			if (recentItems.getSize() != 0) {

				for (String item : recentItems) {

					str.append(item + "\n");
				}

			}

			putPref(PREFS_ACTIVITY, RECENTITEMS, str.toString());

		}

	}

	// ---------------------------------------------------------------------------

	private void load_recentItems() {

		if (recentItems != null) {

			String finalString = getPref(PREFS_ACTIVITY, RECENTITEMS);

			// Trimming drops the trailing newline, and runs of CR or LF collapse so blank lines
			// give no entries. An empty stored value splits into one empty string, which the check
			// below skips.
			String[] list = finalString.trim().split("[\\r\\n]+");

			for (String line : list) {

				// insert only valid path names
				if (!"".equals(line)) {

					recentItems.insertItem(line);

				}

			}

		}

	}

	// ---------------------------------------------------------------------------

	public void putPref(String pref, String key, String value) {

		// The file name is matched ignoring case; any other name writes nothing. commit() writes
		// synchronously.
		if (pref.equalsIgnoreCase(PREFS_ACTIVITY)) {
			SharedPreferences.Editor editor = savedActivityDetails.edit();
			editor.putString(key, value);
			editor.commit();

		} else if (pref.equalsIgnoreCase(PREFS_SONGS)) {

			SharedPreferences.Editor editor = savedPauseTime.edit();
			editor.putString(key, value);
			editor.commit();

		}

	}

	// ---------------------------------------------------------------------------

	public String getPref(String pref, String key) {

		// A missing key or an unknown file name yields the empty string.
		String output = "";

		if (pref.equalsIgnoreCase(PREFS_ACTIVITY)) {

			output = savedActivityDetails.getString(key, "");

		} else if (pref.equalsIgnoreCase(PREFS_SONGS)) {

			output = savedPauseTime.getString(key, "");

		}

		return output;
	}

	// ---------------------------------------------------------------------------

	/**
	 * checks to see if the playing service running or not
	 * 
	 * @return true if running, otherwise false
	 */

	private boolean isMyServiceRunning() {

		// The service is found by its fully qualified class name, so this string must follow any
		// rename or move of myPlayService.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.melvadex.musictj.myPlayService".equals(service.service
					.getClassName())) {
				return true;
			}
		}
		return false;

	}

	// ---------------------------------------------------------------------------

	private void recordPauseTime() {

		// Pause positions are keyed by song title in the PREFS_SONGS file, stored as decimal
		// milliseconds. Two songs with the same title share one entry.
		putPref(PREFS_SONGS, songTitle, "" + seekProgress);

		String[] timePlayed = utils.milliSecondsToTimer(seekProgress).split(":");

		txtHr.setText(timePlayed[0]);
		txtMin.setText(timePlayed[1]);
		txtSec.setText(timePlayed[2]);

	}

	// ---------------------------------------------------------------------------

	private void fetchPauseTime() {

		// The saved value must parse as a long, and the timer string must split into three
		// colon-separated fields, hours first.
		if (!"".equals(getPref(PREFS_SONGS, songTitle))) {

			String[] timePlayed = utils.milliSecondsToTimer(
					Long.parseLong(savedPauseTime.getString(songTitle, "")))
					.split(":");

			txtHr.setText(timePlayed[0]);
			txtMin.setText(timePlayed[1]);
			txtSec.setText(timePlayed[2]);

		} else {

			txtHr.setText("00");
			txtMin.setText("00");
			txtSec.setText("00");

		}

	}

}
