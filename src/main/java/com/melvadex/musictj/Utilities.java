/*
 * Turns millisecond counts into clock text and back, and derives display titles from file paths.
 */
package com.melvadex.musictj;

import java.io.File;
import java.util.Locale;

/**
 * Time and title conversions for the player screen and the song lists.
 */
public class Utilities {

	// ---------------------------------------------------------------------------

	/**
	 * Converts milliseconds to "HH:MM:SS", two digits a field, hours first.
	 */
	public String milliSecondsToTimer(long milliseconds) {

		long totalSeconds = milliseconds / 1000;

		// Integer division drops the remainder: 3723999 ms becomes 3723 s and shows as "01:02:03".
		// Hours are not wrapped at 24, and Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%02d:%02d:%02d", totalSeconds / 3600,
				(totalSeconds % 3600) / 60, totalSeconds % 60);

	}

	// ---------------------------------------------------------------------------

	/**
	 * Converts hours, minutes and seconds to milliseconds.
	 */
	public long timerToMilliSeconds(int hours, int minutes, int seconds) {

		// The 60L promotes the int fields to long before multiplying, so 1, 2, 3 gives 3723000.
		return ((hours * 60L + minutes) * 60L + seconds) * 1000L;

	}

	// ---------------------------------------------------------------------------

	/**
	 * The shown title is the file name minus its last four characters, e.g. "Music/song.mp3"
	 * gives "song".
	 */
	public String songTitle(String path) {

		String name = new File(path).getName();

		// The list screen only passes names ending in ".mp3", so there the cut removes exactly
		// that extension.
		return name.substring(0, name.length() - 4);

	}

}
