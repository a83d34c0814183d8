/*
 * Stand-in for the maker's popup library noodlenews (not served by any registry here): only the
 * members that the game calls. One popup's contents, kept as set.
 */
package com.obvilor.noodlenews;

public class PopupTransaction {
	int popupId;
	int id;
	boolean acked;
	String title;
	String description;
	String positiveButtonText;
	String negativeButtonText;
	String parameter2;
	String parameter3;
	String type;

	public PopupTransaction(int popupId) {
		this.popupId = popupId;
	}

	public void setAcked(boolean acked) {
		this.acked = acked;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPositiveButtonText(String positiveButtonText) {
		this.positiveButtonText = positiveButtonText;
	}

	public void setNegativeButtonText(String negativeButtonText) {
		this.negativeButtonText = negativeButtonText;
	}

	public void setParameter2(String parameter2) {
		this.parameter2 = parameter2;
	}

	public void setParameter3(String parameter3) {
		this.parameter3 = parameter3;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPopupId(int popupId) {
		this.popupId = popupId;
	}

	public void setType(String type) {
		this.type = type;
	}
}
