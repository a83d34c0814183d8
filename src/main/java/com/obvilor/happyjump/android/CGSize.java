/*
 * Mutable width and height pair; make builds one from two floats and toString prints it as [width
 * x height].
 */
package com.obvilor.happyjump.android;

/**
 * Plain mutable 2D size in game space.
 */
public class CGSize
{
	public float width;
	public float height;
	
	public static CGSize make( float width, float height )
	{
		CGSize size = new CGSize();
		size.width = width;
		size.height = height;
		return size;
	}
	
	public String toString()
	{
		return "[" + width + " x " + height + "]";
	}
}
