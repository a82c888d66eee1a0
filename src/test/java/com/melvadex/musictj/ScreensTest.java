/*
 * Creates real files under the external storage folder, then opens each secondary screen from
 * MusicTJ and reads its rows through the adapter. The screen's result is handed back as Android
 * would: MusicTJ is paused and stopped while the screen shows, then restarted, given the result
 * and resumed. The tests check row order, result codes 100, 101 and 102, the path sent to the
 * service and the title shown afterwards. They also cover the ten-entry recent list and the help
 * texts.
 */
package com.melvadex.musictj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens that MusicTJ's Playlist, Recent and Help buttons open, with
 * MusicTJ paused while a screen is open and resumed when it hands its result back, as on Android.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MusicTJ> controller;
	private MusicTJ activity;
	private File first;
	private File second;

	@Before
	public void setUp() throws Exception {
		File music = Environment.getExternalStorageDirectory();
		first = new File(music, "Alpha.mp3");
		// A song in a subfolder exercises the recursive scan, and notes.txt checks that other
		// files are skipped.
		second = new File(music, "Albums/Beta.mp3");
		second.getParentFile().mkdirs();
		first.createNewFile();
		second.createNewFile();
		new File(music, "notes.txt").createNewFile();
		launch();
	}

	private void launch() {
		controller = Robolectric.buildActivity(MusicTJ.class).setup();
		activity = controller.get();
	}

	/** Presses the button and builds the screen that it starts for a result. */
	private ActivityController<? extends Activity> open(int button, Class<? extends Activity> screen) {
		activity.findViewById(button).performClick();
		// Peeked, not taken, so giveBack can still take the same request and pair the result with
		// it.
		Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// MusicTJ is paused and stopped as the new screen covers it.
		controller.pause().stop();
		return Robolectric.buildActivity(screen, started).setup();
	}

	private List<String> rows(Activity screen) {
		ListView list = screen.findViewById(android.R.id.list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built from the adapter, so titles are read without laying out the
			// list.
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.songTitle)).getText().toString());
		}
		return titles;
	}

	/** Taps a row and hands the screen's result back to MusicTJ. */
	private Intent tap(Activity screen, int position) {
		ListView list = screen.findViewById(android.R.id.list);
		shadowOf(list).performItemClick(position);
		return giveBack(screen);
	}

	private Intent giveBack(Activity screen) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// MusicTJ is restarted before the result arrives and resumed after it, the order Android
		// uses when a covering screen finishes.
		controller.restart();
		shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		controller.resume();
		// Runs work MusicTJ posted while handling the result before the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the result started no service.
		return shadowOf(app).getNextStartedService();
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.songTitle)).getText().toString();
	}

	@Test
	public void playlistListsSongsAndPlaysTheTappedOne() {
		Activity playlist = open(R.id.btnPlaylist, PlayListActivity.class).get();
		// Sorting puts the "Albums" folder before "Alpha.mp3", and the scan enters folders in
		// place, so Beta comes first.
		assertEquals(Arrays.asList("Beta", "Alpha"), rows(playlist));

		Intent started = tap(playlist, 1);

		assertEquals(100, shadowOf(playlist).getResultCode());
		assertEquals(first.getPath(), started.getStringExtra("sentAudioLink"));
		assertEquals("Alpha", title());
	}

	@Test
	public void recentItemsListPlayedSongsOldestFirst() {
		tap(open(R.id.btnPlaylist, PlayListActivity.class).get(), 1);
		// Alpha is played first, then Beta, so the recent screen lists them in that order.
		tap(open(R.id.btnPlaylist, PlayListActivity.class).get(), 0);

		Activity recent = open(R.id.btnRecentPlayed, RecentListItems.class).get();
		assertEquals(Arrays.asList("Alpha", "Beta"), rows(recent));

		Intent started = tap(recent, 0);

		assertEquals(101, shadowOf(recent).getResultCode());
		assertEquals(first.getPath(), started.getStringExtra("sentAudioLink"));
		assertEquals("Alpha", title());
	}

	@Test
	public void recentItemsKeepTheNewestTen() {
		controller.pause().stop().destroy();
		StringBuilder saved = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			// Ten newline-separated paths fill the recent list to its limit.
			saved.append("/sdcard/s" + i + ".mp3\n");
		}
		app.getSharedPreferences(MusicTJ.PREFS_ACTIVITY, Activity.MODE_PRIVATE).edit()
				.putString(MusicTJ.RECENTITEMS, saved.toString()).commit();
		launch();

		// The expected list shows the tapped s3 moved to the end. Adding Alpha then makes eleven
		// entries, so the oldest, s0, is dropped to keep ten.
		tap(open(R.id.btnRecentPlayed, RecentListItems.class).get(), 3);
		tap(open(R.id.btnPlaylist, PlayListActivity.class).get(), 1);

		assertEquals(Arrays.asList("s1", "s2", "s4", "s5", "s6", "s7", "s8", "s9", "s3", "Alpha"),
				rows(open(R.id.btnRecentPlayed, RecentListItems.class).get()));
	}

	@Test
	public void emptyRecentItemsChangeNothing() {
		controller.pause().stop().destroy();
		// Only a title is saved and no recent items, so the recent screen has nothing to list.
		app.getSharedPreferences(MusicTJ.PREFS_ACTIVITY, Activity.MODE_PRIVATE).edit()
				.putString(MusicTJ.SONG_TITLE, "Alpha").commit();
		launch();
		Activity recent = open(R.id.btnRecentPlayed, RecentListItems.class).get();

		assertEquals("No Recent Items", ShadowToast.getTextOfLatestToast());
		assertEquals(102, shadowOf(recent).getResultCode());
		// Result code 102 starts no service and leaves the title as it was.
		assertNull(giveBack(recent));
		assertEquals("Alpha", title());
	}

	@Test
	public void helpShowsTheHelpTexts() {
		activity.findViewById(R.id.btnhelp).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());

		Activity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();

		View screen = help.findViewById(android.R.id.content);
		for (int text : new int[] { R.string.help_info, R.string.help_play, R.string.help_pause,
				R.string.help_stopbtn, R.string.help_list, R.string.help_past, R.string.help_timePlay }) {
			ArrayList<View> found = new ArrayList<>();
			screen.findViewsWithText(found, help.getString(text), View.FIND_VIEWS_WITH_TEXT);
			// Each help text must appear exactly once on the screen.
			assertEquals(1, found.size());
		}
	}
}
