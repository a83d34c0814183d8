package com.obvilor.happyjump.android;

/**
 * Plain mutable 2D point in game space; set copies values, not references.
 */
public class CGPoint
{
	public float x;
	public float y;
	
	public static CGPoint make( float x, float y )
	{
		CGPoint point = new CGPoint();
		point.set(x, y);
		return point;
	}
	
	/**
	 * A null point throws NullPointerException before either field is changed.
	 */
	public void set( CGPoint point )
	{
		set(point.x, point.y);
	}
	
	public void set( float x, float y )
	{
		this.x = x;
		this.y = y;
	}
	
	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}
}
