package com.obvilor.happyjump.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool.Playback;

import standin.Engine;
import standin.Host;
import standin.ShadowGameSoundPool;

public class SoundSettingsTest extends GameTest {
	/**
	 * Reads the plays recorded by the program's own SoundPool shadow, which is extracted from the
	 * game's pool.
	 */
	private static List<Playback> playbacks() {
		ShadowGameSoundPool soundPool = Shadow.extract(game().soundPool);
		return soundPool.playbacks;
	}

	@Test
	public void engineFlagsPlayTheirSoundsAtTheSoundVolume() {
		Host host = Host.start();
		Engine.put(GameShared.SOUND_CHEER, 1);
		host.frames(2);
		assertEquals(1, playbacks().size());
		assertEquals(game().soundRefs[GameShared.SOUND_CHEER], playbacks().get(0).soundId);
		assertEquals(0.9f, playbacks().get(0).leftVolume, 0.001f);
		// Slot 16 sets the volume in thousandths, so 500 gives 0.5; the 1500 that follows leaves
		// 0.5 in place.
		Engine.put(16, 500);
		host.frames(1);
		Engine.put(16, 1500);
		Engine.put(GameShared.SOUND_UP3, 1);
		host.frames(1);
		assertEquals(game().soundRefs[GameShared.SOUND_UP3], playbacks().get(1).soundId);
		assertEquals(0.5f, playbacks().get(1).leftVolume, 0.001f);
		assertEquals(11, game().soundRefs[GameShared.SOUND_UP3]);
	}

	@Test
	public void noSoundPlaysWhileSoundIsOff() {
		// Setting "0" to false turns sound off before the game starts and reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.obvilor.HappyJump.settings", Context.MODE_PRIVATE)
				.edit().putBoolean("0", false).commit();
		Host host = Host.start();
		Engine.put(GameShared.SOUND_BASIC, 1);
		host.frames(1);
		assertEquals(0, playbacks().size());
	}

	@Test
	public void theIdleSlotKeepsTheScreenOn() {
		Host host = Host.start();
		Engine.put(11, 1);
		host.frames(2);
		assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		Engine.put(11, 0);
		host.frames(1);
		assertEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void theEnginesRecordIsKeptSavedAndReadAtTheNextStart() {
		Host host = Host.start();
		Engine.put(12, 4200);
		Engine.put(16, 400);
		host.frames(2);
		assertEquals(4200, Engine.record);
		host.stop();
		assertTrue(Engine.calls.contains("saveData"));
		Host.start().frames(1);
		// Put values last only one frame, so this 4200 comes from the record the game saved and
		// placed in slot 12 itself.
		assertEquals(4200, Engine.record);
		assertEquals(0.4f, game().soundVolume, 0.001f);
		assertTrue(game().soundOn() && game().musicOn());
	}

	@Test
	public void losingFocusPausesTheGameOnce() {
		Host host = Host.start();
		host.frames(1);
		host.controller.windowFocusChanged(false).windowFocusChanged(false);
		host.frames(3);
		// Two focus losses count once, and no frames reach the engine until focus returns.
		assertEquals(1, Engine.frames);
		host.controller.windowFocusChanged(true);
		host.frames(1);
		assertEquals(2, Engine.frames);
	}

	@Test
	public void pauseAndStopUnregisterTheAccelerometerAndResumeRegistersIt() {
		Host host = Host.start();
		SensorManager sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).hasListener(host.activity));
		host.controller.pause();
		assertFalse(shadowOf(sensors).hasListener(host.activity));
		// Pausing also writes setting "2".
		assertTrue(host.activity.getSharedPreferences("com.obvilor.HappyJump.settings", Context.MODE_PRIVATE).contains("2"));
		host.controller.resume();
		assertTrue(shadowOf(sensors).hasListener(host.activity));
		host.controller.pause().stop();
		assertFalse(shadowOf(sensors).hasListener(host.activity));
	}
}
