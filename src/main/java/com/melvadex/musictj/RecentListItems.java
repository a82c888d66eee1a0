package com.melvadex.musictj;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the recently played paths saved by MusicTJ and hands the chosen one back as the activity
 * result.
 */
public class RecentListItems extends ListActivity {

	// Songs list
	private ArrayList<HashMap<String, String>> recentSongList = new ArrayList<HashMap<String, String>>();

	// path of recent played items
	public static final String RECENTITEMS = "recentPlayed";

	/**
	 * Must equal MusicTJ.PREFS_ACTIVITY, just as RECENTITEMS must equal MusicTJ.RECENTITEMS, since
	 * this screen reads the string MusicTJ writes there.
	 */
	public static final String PREFS_ACTIVITY = "MusicTJ_Activity";

	// ----------------change activity from Default to Saved----------
	SharedPreferences savedActivityDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist);

		savedActivityDetails = getSharedPreferences(PREFS_ACTIVITY,
				MODE_PRIVATE);

		// Entries are shown in stored order, oldest first.
		load_recentItems(getPref(RECENTITEMS));

		if (recentSongList.isEmpty()) {

			Intent in = new Intent(getApplicationContext(), MusicTJ.class);
			Toast.makeText(getApplicationContext(), "No Recent Items",
					Toast.LENGTH_LONG).show();
			// 102 tells MusicTJ nothing was chosen; its result handler acts only on 100 and 101.
			setResult(102, in);
			// Closing RecentListItems
			finish();

		} else {

			// By using setAdapter method in listview we an add string array in
			// list.
			ListAdapter adapter = new SimpleAdapter(this, recentSongList,
					R.layout.playlist_item, new String[] { MusicTJ.SONG_TITLE },
					new int[] { R.id.songTitle });
			setListAdapter(adapter);

		}

		// selecting single list item
		ListView lv = getListView();

		// Listening to single list item on click
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Starting new intent
				Intent in = new Intent(getApplicationContext(), MusicTJ.class);

				// Sending song path to the player
				in.putExtra(MusicTJ.SONG_PATH,
						recentSongList.get(position).get(MusicTJ.SONG_PATH));

				// 101 makes MusicTJ play the path. Only the path is sent, and MusicTJ derives the
				// title itself.
				setResult(101, in);
				// Closing RecentListItems
				finish();
			}
		});

	}

	// ---------------------------------------------------------------------------

	public void load_recentItems(String finalString) {

		String[] list;

		if (!"".equals(finalString)) {

			// Same splitting as MusicTJ: trim the trailing newline and treat runs of CR or LF as
			// one separator.
			list = finalString.trim().split("[\r\n]+");

			for (String line : list) {

				// walkthrough the string and insert item
				if (!"".equals(line)) {

					HashMap<String, String> song = new HashMap<String, String>();

					// The shown title is the file name minus its last four characters, e.g.
					// "Music/song.mp3" gives "song".
					File songFile = new File(line);

					// store song title and path to song details hashmap
					song.put(MusicTJ.SONG_TITLE,
							songFile.getName().substring(0,
									(songFile.getName().length() - 4)));
					song.put(MusicTJ.SONG_PATH, line);

					// Adding each song to SongList
					recentSongList.add(song);

				}

			}

		}

	}

	// ---------------------------------------------------------------------------

	public void putPref(String key, String value) {

		SharedPreferences.Editor editor = savedActivityDetails.edit();
		editor.putString(key, value);
		editor.commit();

	}

	// ---------------------------------------------------------------------------

	public String getPref(String key) {

		return savedActivityDetails.getString(key, "");

	}

}
