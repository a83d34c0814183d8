/*
 * Turns Android touch and sensor callbacks into buffered state that is later handed to a view.
 * touchEvent converts each MotionEvent into game coordinates and sets the pressed, moved, released
 * and cancelled flags. processEvents replays those flags as DOWN, MOVE, CANCEL or UP on one shared
 * CachedTouchEvent, and also delivers a pending shake and the latest acceleration. onSensorChanged
 * remaps and scales the sensor axes, and the hysteresis in accelerometer raises the shake flag.
 */
package com.obvilor.happyjump.android;

import android.hardware.SensorEvent;
import android.view.MotionEvent;

public class InputSystem
{
    /**
     * View that received the DOWN for the current press; null means the press has not been
     * dispatched yet, and MOVE, CANCEL and UP go only to this view.
     */
    IView processingView = null;
    long lastUpdate = 0;

    // accelerometer
    public float	accMultiplier = 1/16.f;
    public int		orientation;
    /**
     * True after a shake has fired and until motion settles, so one hard movement raises shake
     * only once.
     */
    boolean			histeresisExcited;
    /**
     * Previous scaled sample; null until the first sensor event, so nothing is shaken or forwarded
     * before then.
     */
    Vec3			lastAcceleration;
    double			lowPassResults;
    private final static  int    SHAKE_THRESHOLD  = 800;

    boolean 	released = false;
    boolean 	moved = false;
    boolean 	pressed = false;
    boolean 	cancelled = false;
    boolean 	shake = false;

    /**
     * location is the point dispatched to views, while nextLocation holds the newest converted
     * MotionEvent point.
     */
    CGPoint 	location = new CGPoint();
    CGPoint 	nextLocation = new CGPoint();

    CachedTouchEvent touchEvent;

    InputSystem()
    {
        orientation = 0;
        touchEvent = new CachedTouchEvent();
        // The cached event shares the location object, so every later location.set is what views
        // read.
        touchEvent.location = location;
    }

    public boolean touchEvent(MotionEvent event)
    {
        CGPoint last = CGPoint.make(this.location.x, this.location.y);

        // location takes the previous event's point, so except on the first event of a press the
        // dispatched point trails the MotionEvent by one event.
        this.location.set(this.nextLocation);

        float touchZoom = ViewManager.getInstance().gameData.screenFactor;

        // Screen to game coordinates: scaled by screenFactor, Y flipped, then shifted by
        // screenBottom; with factor 2, screenMaxY 960 and bottom 0, a touch at y 100 becomes 960 -
        // 200 = 760.
        this.nextLocation.set(event.getX()*touchZoom,ViewManager.getInstance().gameData.screenMaxY - event.getY()*touchZoom);
        this.nextLocation.set(this.nextLocation.x, this.nextLocation.y+ViewManager.getInstance().gameData.screenBottom);

        int action = event.getAction();

        if( (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL ) )
        {
            // Any of the four actions starts a new press when no press, release or cancel is
            // pending, and clearing processingView makes processEvents send a fresh DOWN.
            if ( !this.pressed && !this.released && !this.cancelled )
            {
                this.pressed = true;
                this.released = false;
                this.moved = false;
                this.cancelled = false;
                this.processingView = null;

                this.location.set(this.nextLocation);
            }
        }

        // Travel between consecutive dispatched points is summed; processEvents zeroes it on DOWN,
        // so it covers one press.
        float dist = (float) Math.sqrt(((this.location.x-last.x)*(this.location.x-last.x) + (this.location.y-last.y)*(this.location.y-last.y)));
        touchEvent.distance += dist ;

        switch( action  )
        {
            case MotionEvent.ACTION_MOVE:
                // A move counts only after the DOWN has been dispatched and the point has actually
                // changed.
                if ( this.processingView != null && !this.released && (this.location.x != this.nextLocation.x || this.location.y != this.nextLocation.y))
                {
                    this.moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if ( this.moved )
                {
                    this.moved = false;
                }
                // released and cancelled stay set until processEvents consumes them, which also
                // stops a new press from starting.
                this.released = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                this.cancelled = true;
                break;
        }

        return true;
    }

    /**
     * The first view passed in after a press begins owns it. CANCEL is handled before UP and
     * clears both flags, so a press that was cancelled and released yields only CANCEL; a
     * different view passed in still resets the state without getting the event.
     */
    public void processEvents(IView view)
    {
        if ( this.pressed && this.processingView == null )
        {
            this.processingView = view;
            this.touchEvent.setAction(MotionEvent.ACTION_DOWN);
            this.touchEvent.distance = 0;
            this.processingView.touchEvent(this.touchEvent);
        }

        if ( this.pressed && this.moved )
        {
            if ( view == this.processingView )
            {
                this.touchEvent.setAction(MotionEvent.ACTION_MOVE);
                this.processingView.touchEvent(this.touchEvent);
                this.moved = false;
            }
        }

        if ( this.pressed && this.cancelled )
        {
            if ( view == this.processingView )
            {
                this.touchEvent.setAction(MotionEvent.ACTION_CANCEL);
                this.processingView.touchEvent(this.touchEvent);
            }
            this.processingView = null;
            this.pressed = false;
            this.released = false;
            this.cancelled = false;
        }

        if ( this.pressed && this.released )
        {
            if ( view == this.processingView )
            {
                this.touchEvent.setAction(MotionEvent.ACTION_UP);
                this.processingView.touchEvent(this.touchEvent);
            }
            this.processingView = null;
            this.pressed = false;
            this.released = false;
        }

        if ( this.shake )
        {
            view.shake();
            this.shake = false;
        }

        // Sent on every call, so a view gets the same sample repeatedly until a new sensor event
        // arrives.
        if ( this.lastAcceleration != null )
        {
            view.accelerometer(this.lastAcceleration);
        }
    }

    public void onSensorChanged(SensorEvent event)
    {
        Vec3 acceleration = new Vec3();

        // Orientations 1 and 3 swap X and Y with opposite signs, and any value other than 0, 1 or
        // 3 leaves X and Y at zero while Z is still set; with multiplier 1/16 a reading of 9.8
        // gives 0.6125.
        if( this.orientation == 0)
        {
            acceleration.x = event.values[0]*this.accMultiplier;
            acceleration.y = event.values[1]*this.accMultiplier;
        }
        else if ( this.orientation == 1)
        {
        	acceleration.y = event.values[0]*this.accMultiplier;
        	acceleration.x = -event.values[1]*this.accMultiplier;
        }
        else if ( this.orientation == 3)
        {
            acceleration.y = -event.values[0]*this.accMultiplier;
            acceleration.x = event.values[1]*this.accMultiplier;
        }

        acceleration.z = event.values[2]*this.accMultiplier;
        accelerometer(acceleration);
    }

    void accelerometer(Vec3 acceleration)
    {
        // Hysteresis: shake fires when the change between samples passes the 0.7 test and re-arms
        // only once a change fails even the 0.2 test, so changes between 0.2 and 0.7 neither fire
        // nor re-arm.
        if ( lastAcceleration != null )
        {
        	// if you hit it hard
            if( !this.histeresisExcited && AccelerationIsShaking(this.lastAcceleration, acceleration, 0.7))
            {
            	this.histeresisExcited = true;
            	this.shake = true;
            }
            // if you stop, reset
            else if ( this.histeresisExcited && !AccelerationIsShaking(this.lastAcceleration, acceleration, 0.2))
            {
            	this.histeresisExcited = false;
            }
        }
        lastAcceleration = new Vec3(acceleration);
    }

    /**
     * True when at least two of the three axis changes exceed threshold; deltas 0.8, 0.9 and 0.1
     * against 0.7 pass, while 0.8, 0.1 and 0.1 do not.
     */
    static boolean AccelerationIsShaking(Vec3 last, Vec3 current, double threshold)
    {
        double deltaX = Math.abs(last.x-current.x);
        double deltaY = Math.abs(last.y-current.y);
        double deltaZ = Math.abs(last.z-current.z);

        return (deltaX>threshold && deltaY>threshold) ||
                (deltaX>threshold && deltaZ>threshold) ||
                (deltaY>threshold && deltaZ>threshold);
    }
}
