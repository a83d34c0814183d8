/*
 * Stand-in for the maker's popup library noodlenews (not served by any registry here): only the
 * members that the game calls. Popups wait in line until checkImmediatePopup shows them, each
 * as a dialog on the running game activity: the positive button opens parameter2, the negative one
 * closes.
 */
package com.obvilor.noodlenews;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Popup {
	static final List<PopupTransaction> waiting = new ArrayList<>();
	static int platform;

	public static void setPlatform(int platform) {
		Popup.platform = platform;
	}

	public static void checkImmediatePopup() {
		ObvilorGameActivity activity = ObvilorGameActivity.running;
		if (activity == null) return;
		for (PopupTransaction transaction : waiting) {
			activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
					.setTitle(transaction.title)
					.setMessage(transaction.description)
					.setPositiveButton(transaction.positiveButtonText, (dialog, which) ->
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(transaction.parameter2))))
					.setNegativeButton(transaction.negativeButtonText, null)
					.show());
		}
		waiting.clear();
	}
}
