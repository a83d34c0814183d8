package com.obvilor.happyjump.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

import standin.Engine;
import standin.Host;

@Config(qualifiers = "w480dp-h800dp")
public class InputTest extends GameTest {
	/**
	 * Sends one single-pointer event to the activity's onTouchEvent, with its down time and event
	 * time both set to now.
	 */
	private static void touch(Host host, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		host.activity.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Builds an accelerometer reading from raw axis values; the tilt tests show the game dividing
	 * them by 16.
	 */
	private static SensorEvent tilt(float x, float y, float z) {
		return SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {x, y, z}).build();
	}

	private static Vec3 vec(float x, float y, float z) {
		Vec3 vec = new Vec3();
		vec.x = x;
		vec.y = y;
		vec.z = z;
		return vec;
	}

	@Test
	public void touchesReachTheEngineInGameSpaceOnTheNextFrame() {
		Host host = Host.start();
		// Worked: (30, 300) gives x = 30 × 2/3 = 20 and y = 533 − 300 × 2/3 = 333.
		touch(host, MotionEvent.ACTION_DOWN, 30, 300);
		host.frames(1);
		touch(host, MotionEvent.ACTION_MOVE, 60, 240);
		// Two moves come before one frame, and only the first, at (40, 373), is in the expected
		// list. The up at the second move's point follows it.
		touch(host, MotionEvent.ACTION_MOVE, 90, 150);
		host.frames(1);
		touch(host, MotionEvent.ACTION_UP, 90, 150);
		host.frames(1);
		touch(host, MotionEvent.ACTION_DOWN, 150, 600);
		host.frames(1);
		touch(host, MotionEvent.ACTION_CANCEL, 150, 600);
		host.frames(1);
		assertEquals(Arrays.asList("down 20.0 333.0", "move 40.0 373.0", "up 60.0 433.0", "down 100.0 133.0", "cancel"), Engine.touches);
	}

	@Test
	public void aSecondPressStartsNoGestureBeforeTheFirstIsHandedOn() {
		Host host = Host.start();
		touch(host, MotionEvent.ACTION_DOWN, 30, 300);
		touch(host, MotionEvent.ACTION_UP, 30, 300);
		// This press follows an up that no frame has handed on yet, so the expected list has no
		// third entry.
		touch(host, MotionEvent.ACTION_DOWN, 150, 600);
		host.frames(2);
		assertEquals(Arrays.asList("down 20.0 333.0", "up 20.0 333.0"), Engine.touches);
	}

	@Test
	public void aTapDuringAPendingCancelLeavesLaterTouchesWorking() {
		Host host = Host.start();
		touch(host, MotionEvent.ACTION_DOWN, 30, 300);
		host.frames(1);
		touch(host, MotionEvent.ACTION_CANCEL, 30, 300);
		// A down and up made while the cancel is still queued are dropped. The later down at (90,
		// 150) still reaches the engine as (60, 433).
		touch(host, MotionEvent.ACTION_DOWN, 150, 600);
		touch(host, MotionEvent.ACTION_UP, 150, 600);
		host.frames(1);
		touch(host, MotionEvent.ACTION_DOWN, 90, 150);
		host.frames(1);
		assertEquals(Arrays.asList("down 20.0 333.0", "cancel", "down 60.0 433.0"), Engine.touches);
	}

	@Test
	public void tiltReachesTheEngineEachFrameScaledAndShakesOnce() {
		Host host = Host.start();
		host.activity.onSensorChanged(tilt(16, -32, 8));
		host.frames(2);
		// Each raw axis is divided by 16: (16, -32, 8) gives (1, -2, 0.5).
		assertArrayEquals(new float[] {1, -2, 0.5f}, Engine.acceleration, 0);
		InputSystem input = ViewManager.getInstance().input;
		assertFalse(input.shake);
		// Going from (1, -2) to (2, -1) changes x and y by 1 each, which counts as a shake.
		host.activity.onSensorChanged(tilt(32, -16, 8));
		assertTrue(input.shake);
	}

	@Test
	public void tiltAxesFollowTheDisplayRotation() {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		Host host = Host.start();
		host.activity.onSensorChanged(tilt(16, -32, 8));
		host.frames(1);
		// With ROTATION_270 the scaled (1, -2) becomes (-2, -1): x takes y, and y takes −x.
		assertArrayEquals(new float[] {-2, -1, 0.5f}, Engine.acceleration, 0);
		InputSystem input = new InputSystem();
		input.orientation = Surface.ROTATION_90;
		// ROTATION_90 goes the other way: x = −y = 2 and y = x = 1.
		input.onSensorChanged(tilt(16, -32, 8));
		assertEquals(2, input.lastAcceleration.x, 0);
		assertEquals(1, input.lastAcceleration.y, 0);
	}

	@Test
	public void aJoltOnTwoAxesShakesOnceUntilTheReadingsCalm() {
		InputSystem input = new InputSystem();
		input.accelerometer(vec(0, 0, 0));
		// A change of 0.8 on one axis alone does not shake.
		input.accelerometer(vec(0.8f, 0, 0));
		assertFalse(input.shake);
		input.accelerometer(vec(0, 0.8f, 0));
		assertTrue(input.shake);
		input.shake = false;
		// A second two-axis jolt right after a shake does not shake again, and neither does the
		// 0.3 step after it.
		input.accelerometer(vec(0.8f, 0, 0.8f));
		input.accelerometer(vec(0.5f, 0.3f, 0.5f));
		assertFalse(input.shake);
		input.accelerometer(vec(0.4f, 0.2f, 0.4f));
		// After the small step to (0.4, 0.2, 0.4), x and y each falling by 0.8 shake again.
		input.accelerometer(vec(-0.4f, -0.6f, 0.4f));
		assertTrue(input.shake);
	}

	@Test
	public void backGoesToTheEngineThenAsksToExit() {
		Host host = Host.start();
		// 600 ms pass first, more than the 500 ms after a touch during which keys are ignored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Engine.handlesBack = true;
		assertTrue(host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		Engine.handlesBack = false;
		Engine.calls.clear();
		host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// When the engine does not take back, it is still told of it, its data is saved, and the
		// exit dialog opens; pressing No keeps the game running.
		assertEquals(Arrays.asList("backPressed", "saveData"), Engine.calls);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idle();
		assertFalse(dialog.isShowing());
		assertFalse(host.activity.isFinishing());
	}

	@Test
	public void keysWithin500MsOfATouchDoNothing() {
		Host host = Host.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		touch(host, MotionEvent.ACTION_DOWN, 30, 300);
		Engine.calls.clear();
		// The touch just made puts both keys inside the 500 ms window. Back reaches no engine call
		// and opens no dialog, while menu is still reported as handled.
		host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(host.activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertEquals(Arrays.asList(), Engine.calls);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
