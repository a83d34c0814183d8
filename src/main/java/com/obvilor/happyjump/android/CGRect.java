/*
 * Mutable axis-aligned rectangle made of an origin point and a size. The setters copy coordinates
 * into the existing CGPoint and CGSize objects instead of replacing them, so a reference taken to
 * origin or size stays tied to this rectangle.
 */
package com.obvilor.happyjump.android;

public class CGRect
{
	public CGPoint origin;
	public CGSize size;
	
	/**
	 * getZero hands out this same object on every call, whereas zero builds a new one each time.
	 */
	private final static CGRect ZERO_RECT = new CGRect(0,0,0,0);
	public static CGRect getZero()
	{
		return ZERO_RECT;
	}
	
	public static CGRect zero()
	{
		return new CGRect(0,0,0,0);
	}
	
	public static CGRect make( float x, float y, float w, float h )
	{
		return new CGRect(x,y,w,h);
	}
	
	public CGRect()
	{
		this(0,0,0,0);
	}
	
	public CGRect( CGRect rect )
	{
		this(0,0,0,0);
		set(rect);
	}
	
	private CGRect( float x, float y, float w, float h)
	{
		size = CGSize.make(w, h);
		origin = CGPoint.make(x, y);
	}
	
	public void set( float x, float y, float w, float h )
	{
		origin.x = x;
		origin.y = y;
		size.width = w;
		size.height = h;
	}
	
	/**
	 * Edges count as inside, so origin (10,10) with size (5,5) contains (15,12). A negative width
	 * or height contains no point.
	 */
	public boolean containsPoint( CGPoint point )
	{
		return (origin.x <= point.x && origin.x + size.width >= point.x) &&
				(origin.y <= point.y && origin.y + size.height >= point.y);
	}
	
	public void set( CGRect rect )
	{
		set( rect.origin, rect.size );
	}
	
	public void set( CGPoint origin, CGSize rectSize )
	{
		this.origin.x = origin.x;
		this.origin.y = origin.y;
		
		this.size.width = rectSize.width;
		this.size.height = rectSize.height;
	}
	
	public void offset( CGPoint off )
	{
		this.origin.x += off.x;
		this.origin.y += off.y;
	}
	
	public String toString()
	{
		return origin.toString() + " " + size.toString();
	}
	
	/**
	 * Compares origin as well as size, using exact float equality.
	 */
	public static boolean equalToSize( CGRect rect1, CGRect rect2 )
	{
		return (rect1.size.width == rect2.size.width &&
				rect1.size.height == rect2.size.height) &&
				(rect1.origin.x == rect2.origin.x &&
				rect1.origin.y == rect2.origin.y);
	}
}
