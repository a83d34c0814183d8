/*
 * Holds one touch event's action code, location and a distance value.
 */
package com.obvilor.happyjump.android;

public class CachedTouchEvent
{
	int action;
	CGPoint location;
	public float distance;
	
	int getAction()
	{
		return action;
	}
	
	void setAction(int action)
	{
		this.action = action;
	}
}
