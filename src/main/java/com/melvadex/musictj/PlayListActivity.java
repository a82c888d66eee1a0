/*
 * Walks the external storage folder tree when created, collects every .mp3 file as a title and
 * path pair, and shows the titles as a list. The rows come from songsList in the order load_songs
 * adds them, so a tapped position indexes the same map. The tap returns that map's path to MusicTJ
 * as the result and closes the screen.
 */
package com.melvadex.musictj;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Lists the .mp3 files on the external storage, subfolders included, and hands the chosen path
 * back as the activity result.
 */
public class PlayListActivity extends ListActivity {

	// Songs list
	private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();

	private Utilities utils = new Utilities();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist);

		// The list is filled before the adapter is built, so the adapter sees every song at once.
		// A fresh scan runs each time the screen is created.
		load_songs(Environment.getExternalStorageDirectory());

		ListAdapter adapter = new SimpleAdapter(this, songsList,
				R.layout.playlist_item, new String[] { MusicTJ.SONG_TITLE },
				new int[] { R.id.songTitle });
		setListAdapter(adapter);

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
						songsList.get(position).get(MusicTJ.SONG_PATH));

				// 100 makes MusicTJ play the path and derive its title.
				setResult(100, in);
				// Closing PlayListActivity
				finish();
			}
		});

	}

	// ---------------------------------------------------------------------------

	private void load_songs(File folder) {

		File[] files = folder.listFiles();

		// an unreadable folder lists nothing
		if (files == null) {
			return;
		}

		// listFiles gives no set order, so sorting keeps the rows stable. Folders sort in with
		// files: "Albums" comes before "Alpha.mp3", so Albums/Beta.mp3 is listed first.
		Arrays.sort(files);

		for (File file : files) {

			if (file.isDirectory()) {

				// The scan is depth first, so a subfolder's songs go in at the folder's sorted
				// place, before the later files of this folder.
				load_songs(file);

			} else if (file.getName().endsWith(".mp3")) {

				HashMap<String, String> song = new HashMap<String, String>();

				song.put(MusicTJ.SONG_TITLE, utils.songTitle(file.getPath()));
				song.put(MusicTJ.SONG_PATH, file.getPath());

				songsList.add(song);

			}

		}

	}

}
