/*
 * Declares what each screen supplies: rendering, updating with a time step, touch handling, menu
 * and back keys, resizing, shake and accelerometer input.
 */
package com.obvilor.happyjump.android;

import javax.microedition.khronos.opengles.GL10;

public interface IView
{
	public void render(GL10 gl);
	public void update(float delta);
	
	public boolean touchEvent(CachedTouchEvent touchEvent);
	
	public void noLongerActive();
	public void resetView();
	
	public boolean getMenu();
	public boolean goBack();
	
	public void updateDimensions();
	
	public void shake();
	
	public void accelerometer(Vec3 value);
}
