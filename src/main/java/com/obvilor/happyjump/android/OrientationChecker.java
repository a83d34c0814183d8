package com.obvilor.happyjump.android;

import android.content.Context;
import android.view.WindowManager;

/**
 * Reports the display's rotation (Surface.ROTATION_0..ROTATION_270, that is 0..3), which
 * InputSystem uses to remap the accelerometer axes.
 */
public class OrientationChecker
{
	public int getOrientation(GameShared gameData)
	{
		// A null gameData or context throws NullPointerException here.
		WindowManager windowManager = (WindowManager)gameData.context.getSystemService(Context.WINDOW_SERVICE);
		// Read fresh on each call, so a later turn of the display is seen.
		return windowManager.getDefaultDisplay().getRotation();
	}
}
