package com.obvilor.happyjump.android;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

/** Each test runs on a new device, as the program's tests share one sandbox. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	@Before
	public void newDevice() {
		// Clears the engine, billing and ad network state kept in static fields, which would
		// otherwise carry between tests.
		Host.reset();
	}

	/** The running game's shared data. */
	static GameShared game() {
		return ViewManager.getInstance().gameData;
	}
}
