/*
 * Stand-in for the maker's popup library noodlenews (not served by any registry here): only the
 * members that the game calls. A game's activity, on which the popups show.
 */
package com.obvilor.noodlenews;

import android.app.Activity;

public class ObvilorGameActivity extends Activity {
	static ObvilorGameActivity running;

	@Override
	protected void onResume() {
		super.onResume();
		running = this;
	}

	@Override
	protected void onPause() {
		if (running == this) running = null;
		super.onPause();
	}
}
