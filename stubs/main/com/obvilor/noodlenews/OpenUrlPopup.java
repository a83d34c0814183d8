/*
 * Stand-in for the maker's popup library noodlenews (not served by any registry here): only the
 * members that the game calls. A popup whose positive button opens its address (parameter2).
 */
package com.obvilor.noodlenews;

public class OpenUrlPopup {
	public static void openUrl(PopupTransaction transaction) {
		Popup.waiting.add(transaction);
	}
}
