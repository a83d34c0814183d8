/*
 * Checks the links the game opens and its dialogs. Commands, or a preset start count, make the
 * game start a VIEW intent, either at once or after a dialog's positive button. The helpers read
 * that intent's URL back from Robolectric's record of started activities.
 */
package com.obvilor.happyjump.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Engine;
import standin.Host;

public class LinksTest extends GameTest {
	private static String opened(Host host) {
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/**
	 * Checks the newest dialog's title, presses its positive button, and runs the posted UI work
	 * before reading the intent that was started.
	 */
	private static String clickPositive(Host host, String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		return opened(host);
	}

	/**
	 * Presets the stored start count numRun. The next start makes it one higher, so 19 gives the
	 * 20th start.
	 */
	private static void runs(int count) {
		RuntimeEnvironment.getApplication().getSharedPreferences("", 0).edit().putInt("numRun", count).commit();
	}

	@Test
	public void commandsOpenThePublisherAndFacebookPages() {
		Host host = Host.start();
		host.command(1);
		assertEquals("http://play.google.com/store/search?q=pub:Example+Developer", opened(host));
		host.command(8);
		assertEquals("http://m.facebook.com/exampledeveloper?v=feed", opened(host));
		host.command(9);
		assertEquals("http://m.facebook.com/examplestudios?v=feed", opened(host));
	}

	@Test
	public void withTastyTowerInstalledSquishyIsUnlocked() {
		// Registers a match for this VIEW intent with both categories, so the package manager
		// reports Tasty Tower as installed.
		Intent tastyTower = new Intent(Intent.ACTION_VIEW, Uri.parse("tastytower://"));
		tastyTower.addCategory(Intent.CATEGORY_BROWSABLE);
		tastyTower.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(tastyTower, new ResolveInfo());
		Host host = Host.start();
		host.command(16);
		assertEquals("Squishy Unlocked!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(Engine.calls.contains("unlockSquishy"));
	}

	@Test
	public void withoutTastyTowerGetItOpensItsStorePage() {
		Host host = Host.start();
		host.command(16);
		assertEquals("market://details?id=air.com.obvilor.tastytower", clickPositive(host, "Unlock Squishy!"));
		assertFalse(Engine.calls.contains("unlockSquishy"));
	}

	@Test
	public void the20thStartAsksForARating() {
		runs(19);
		Host host = Host.start();
		assertEquals("market://details?id=com.obvilor.happyjump", clickPositive(host, "Enjoying Happy Jump?"));
	}

	@Test
	public void onlyThe20thAnd60thStartsAskAndPlatform1RatesOnAmazon() {
		runs(20);
		// The 21st start shows no dialog; it is stopped before the next start.
		Host.start().stop();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		runs(59);
		// Platform 1 from the engine picks the Amazon store link for the rating asked at the 60th
		// start.
		Engine.platform = 1;
		Host host = Host.start();
		assertEquals("amzn://apps/android?p=com.obvilor.happyjump", clickPositive(host, "Enjoying Happy Jump?"));
	}
}
