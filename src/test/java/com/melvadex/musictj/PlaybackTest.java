/*
 * Drives MusicTJ's buttons against a real myPlayService whose player is Robolectric's shadow media
 * player, given a three-minute song. Each test starts with saved preferences that name that song.
 * A test presses play, starts the service by hand from the intent MusicTJ sent, and advances the
 * main looper clock so the player position and the one-second broadcasts move together. The shadow
 * activity manager's running-services list is kept in step: the service is listed after play and
 * cleared on stop or once it stops itself.
 */
package com.melvadex.musictj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Play, pause, stop, progress, play on time and saved pause positions through MusicTJ's own
 * buttons, with myPlayService driven as Robolectric drives a service and listed as running while
 * Android would list it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private static final String SONG = "/sdcard/Music/Morning Song.mp3";
	private static final int LENGTH = 180000;

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MusicTJ> controller;
	private MusicTJ activity;
	private ServiceController<myPlayService> service;
	private android.media.MediaPlayer player;

	@Before
	public void setUp() {
		// The shadow player only plays registered sources. This gives SONG a length of LENGTH ms
		// and no preparation delay, while any other path fails in setDataSource.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG),
				new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		// Committed before open, so the new screen finds a saved path and title.
		app.getSharedPreferences(MusicTJ.PREFS_ACTIVITY, Context.MODE_PRIVATE).edit()
				.putString(MusicTJ.SONG_PATH, SONG).putString(MusicTJ.SONG_TITLE, "Morning Song").commit();
		// Android forgets a service that stopped itself before its last broadcast reaches MusicTJ.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only a self-stop clears the list here; a test that stops the service from
				// MusicTJ clears it itself.
				if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
					listService(false);
				}
			}
		}, new IntentFilter(myPlayService.BROADCAST_ACTION));
		// Keeps the newest player so tests can read the service's position directly.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		open();
	}

	private void open() {
		controller = Robolectric.buildActivity(MusicTJ.class).setup();
		activity = controller.get();
	}

	private void listService(boolean running) {
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
		if (running) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, myPlayService.class);
			services.add(info);
		}
		// setServices replaces the whole list, so false leaves no running services.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Runs any work the click posted before the test checks the screen.
		idle(0);
	}

	private void idle(long millis) {
		// idleFor moves the clock forward, advancing the song by that much and firing each
		// one-second update that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Presses play and runs the service that it starts. */
	private Intent play() {
		click(R.id.btnPlay);
		// Robolectric records startService without running the service, so the test builds and
		// starts it from that same intent.
		Intent started = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(myPlayService.class, started).create().startCommand(0, 1);
		// Listed after starting, so later clicks see the service running, as Android would report
		// it.
		listService(true);
		return started;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int playImage() {
		return shadowOf(((ImageButton) activity.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
	}

	private void typeTime(String hours, String minutes, String seconds) {
		((EditText) activity.findViewById(R.id.txt_hours)).setText(hours);
		((EditText) activity.findViewById(R.id.txt_minutes)).setText(minutes);
		((EditText) activity.findViewById(R.id.txt_seconds)).setText(seconds);
	}

	private String typedTime() {
		return text(R.id.txt_hours) + ":" + text(R.id.txt_minutes) + ":" + text(R.id.txt_seconds);
	}

	@Test
	public void playPauseResume() {
		Intent started = play();
		assertEquals(SONG, started.getStringExtra("sentAudioLink"));
		assertEquals("Morning Song", started.getStringExtra("sentAudioTitle"));
		assertEquals(R.drawable.btn_pause, playImage());
		assertTrue(myPlayService.isMediaPlaying());

		// After five seconds of play, pausing copies the position into the time fields. It also
		// saves it, as milliseconds in text, under the song's title.
		idle(5000);
		click(R.id.btnPlay);
		assertFalse(myPlayService.isMediaPlaying());
		assertEquals(R.drawable.btn_play, playImage());
		assertEquals("00:00:05", typedTime());
		assertEquals("5000", app.getSharedPreferences(MusicTJ.PREFS_SONGS, Context.MODE_PRIVATE)
				.getString("Morning Song", ""));

		click(R.id.btnPlay);
		assertTrue(myPlayService.isMediaPlaying());
		assertEquals(R.drawable.btn_pause, playImage());
	}

	@Test
	public void stopResetsPlayer() {
		play();
		idle(3000);
		click(R.id.btnStop);
		assertEquals(myPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		listService(false);

		assertFalse(myPlayService.isMediaPlaying());
		assertEquals(0, ((SeekBar) activity.findViewById(R.id.songProgressBar)).getProgress());
		assertEquals("00:00:00", text(R.id.songCurrentDurationLabel));
		assertEquals(R.drawable.btn_play, playImage());
	}

	@Test
	public void progressMovesBarAndEndResetsScreen() {
		play();
		idle(3000);
		SeekBar bar = activity.findViewById(R.id.songProgressBar);
		// The bar follows the player position carried by the last broadcast.
		assertEquals(player.getCurrentPosition(), bar.getProgress());
		assertEquals(LENGTH, bar.getMax());
		assertEquals("00:00:03", text(R.id.songCurrentDurationLabel));
		// 180000 ms shows as "00:03:00".
		assertEquals("00:03:00", text(R.id.songTotalDurationLabel));

		// Playing out the full length reaches the end. Completion stops the service and resets the
		// bar, label and icon.
		idle(LENGTH);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(0, bar.getProgress());
		assertEquals("00:00:00", text(R.id.songCurrentDurationLabel));
		assertEquals(R.drawable.btn_play, playImage());
	}

	@Test
	public void playOnTimeSeeksAndRejectsWrongInput() {
		play();
		typeTime("0", "1", "5");
		click(R.id.btnPlay_Time);
		// 0 h 1 min 5 s is 65000 ms, so the seek lands there.
		assertEquals(65000, player.getCurrentPosition());

		// A minute value of 61 is refused with a toast, and the position stays put.
		typeTime("0", "61", "0");
		click(R.id.btnPlay_Time);
		assertEquals("Wrong input", ShadowToast.getTextOfLatestToast());
		assertEquals(65000, player.getCurrentPosition());

		typeTime("0", "", "5");
		click(R.id.btnPlay_Time);
		// The empty minute field raises the test's second toast, again without seeking.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(65000, player.getCurrentPosition());
	}

	@Test
	public void pausedSongComesBackAfterRestart() {
		play();
		idle(7000);
		click(R.id.btnPlay);
		// Destroying the screen after the pause checks that the saved seven seconds reach a new
		// instance.
		controller.pause().stop().destroy();

		open();
		assertEquals("Morning Song", text(R.id.songTitle));
		assertEquals("00:00:07", typedTime());
	}

	@Test
	public void unplayablePathIsReportedAndServiceStops() {
		// This path is not registered with the shadow player, so setDataSource throws
		// IllegalArgumentException, which the toast names first.
		Intent start = new Intent(app, myPlayService.class).putExtra("sentAudioLink", "/sdcard/Music/gone.mp3");
		service = Robolectric.buildService(myPlayService.class, start).create().startCommand(0, 1);

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.IllegalArgumentException "));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertFalse(myPlayService.isMediaPlaying());
	}

	@Test
	public void playWithoutSavedSongStartsNothing() {
		controller.pause().stop().destroy();
		// Clearing after the destroy leaves the new instance with no saved path, so play has
		// nothing to start.
		app.getSharedPreferences(MusicTJ.PREFS_ACTIVITY, Context.MODE_PRIVATE).edit().clear().commit();
		open();

		click(R.id.btnPlay);

		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(R.drawable.btn_play, playImage());
	}

	@Test
	public void timerFieldsCountHours() {
		Utilities utils = new Utilities();
		// 3723999 ms loses its 999 ms remainder and shows as one hour, two minutes, three seconds.
		assertEquals("01:02:03", utils.milliSecondsToTimer(3723999));
		assertEquals(3723000, utils.timerToMilliSeconds(1, 2, 3));
		assertEquals("Morning Song", utils.songTitle(SONG));
	}

}
