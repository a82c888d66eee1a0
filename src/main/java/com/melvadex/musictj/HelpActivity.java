/*
 * Displays the help layout and nothing else; it keeps no state and returns no result.
 */
package com.melvadex.musictj;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows what each of the player's buttons does.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}

}
