/*
 * Checks that the launcher intent opens MusicTJ with all its controls present, the play icon
 * showing and the timer at zero. It also checks that the title comes from saved preferences, or is
 * empty without them.
 */
package com.melvadex.musictj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher intent opens the player screen. Run alone, this is the app's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTJStartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private MusicTJ launch() {
		// The intent is resolved as the system launcher would resolve it, so a manifest pointing
		// elsewhere fails the first assertion.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MusicTJ.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the screen is checked as the user first sees it.
		MusicTJ activity = Robolectric.buildActivity(MusicTJ.class, intent).setup().get();
		int[] views = { R.id.btnPlay, R.id.btnStop, R.id.btnPlay_Time, R.id.btnPlaylist,
				R.id.btnhelp, R.id.btnRecentPlayed, R.id.songProgressBar, R.id.songTitle,
				R.id.songCurrentDurationLabel, R.id.songTotalDurationLabel, R.id.txt_hours,
				R.id.txt_minutes, R.id.txt_seconds };
		for (int id : views) {
			assertNotNull(activity.findViewById(id));
		}
		ImageButton play = activity.findViewById(R.id.btnPlay);
		// Compares the resource the drawable was created from, since the image itself carries no
		// id.
		assertEquals(R.drawable.btn_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertEquals("00:00:00", ((TextView) activity.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
		return activity;
	}

	@Test
	public void startShowsPlayerWithSavedTitle() {
		// commit writes synchronously, so the title is stored before launch builds the screen.
		app.getSharedPreferences(MusicTJ.PREFS_ACTIVITY, Context.MODE_PRIVATE).edit()
				.putString(MusicTJ.SONG_TITLE, "Morning Song").commit();

		MusicTJ activity = launch();

		assertEquals("Morning Song", ((TextView) activity.findViewById(R.id.songTitle)).getText().toString());
	}

	@Test
	public void startWithEmptyPreferences() {
		MusicTJ activity = launch();

		assertEquals("", ((TextView) activity.findViewById(R.id.songTitle)).getText().toString());
	}

}
