/*
 * Single shared coordinator that passes lifecycle, input, update and render calls to the current
 * view and to gameData. gameData must be assigned before the lifecycle, update and render methods
 * use it, and init must run before render, goBack or getMenu. update runs only while running is
 * true; render always runs.
 */
package com.obvilor.happyjump.android;

import android.os.Build;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class ViewManager {
    private static ViewManager instance;
    private MainView mainView;
    private IView currentView;
    InputSystem input=new InputSystem();
    boolean running=true;
	GameShared gameData = null;
    protected ViewManager() {
    }
    /**
     * Lazily creates the instance on first call; later calls return the same object.
     */
    public static ViewManager getInstance() {
        if(instance == null) {
             instance = new ViewManager();
        }
        return instance;
    }
    public MainView getMainView() {
        return mainView;
    }
    public void init() {
        mainView = new MainView();
        currentView=mainView;
        // Orientation is read only on API levels above 8.
        if(Build.VERSION.SDK_INT>8)
	    {
	    	OrientationChecker oc=new OrientationChecker();
	    	input.orientation=oc.getOrientation(gameData);
		}
    }

    /**
     * The running flag makes pause and resume act once per change of state, so repeated calls do
     * not repeat gameData.pause or resume.
     */
    public void pause() {
        if(running)
        {
            gameData.pause();

            running=false;
        }
    }
    /**
     * Fixes the logical width at 320 and scales height to match. Example: 480 x 800 gives scale 1.5,
     * screenMaxY 533 and screenFactor 0.667.
     */
    public void updateDimensions(float w,float h)
    {
    	float scale=w/320.0f;
    	gameData.screenFactor=320.0f/w;
    	gameData.screenMaxX=320f;
    	gameData.screenMaxY=(int)(h/scale);
    	gameData.screenLeft=0;
    	gameData.screenBottom=0;
    	if(currentView!=null)
    		currentView.updateDimensions();
    }
    public void returnFromBackground() {
    	mainView.returnFromBackground();
    }
    public void resume() {
        if(!running)
        {
        	gameData.resume();
            running=true;
        }
    }

    public boolean goBack() {
        return currentView.goBack();
    }

    public boolean getMenu() {
        return currentView.getMenu();
    }

    public void update(float delta_t) {
    	if(!running)return;
    	if(currentView!=null)
    	{
    		// Queued input is passed to the view before it updates, and gameData updates after the
    		// view.
    		input.processEvents(currentView);
    		currentView.update(delta_t);
    		gameData.update(delta_t);
    	}
    }

    public void render(GL10 gl) {
            currentView.render(gl);
            gameData.render(gl);
    }

    public boolean touchEvent(MotionEvent e) {      
    	boolean processed = input.touchEvent(e);
        // Move events sleep the calling thread 8 ms, limiting how fast they are handed in.
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                Thread.sleep(8);
            } catch (InterruptedException ie) {
            }
        }
        return processed;
    }


    public void saveState() {
        mainView.saveState();
        gameData.saveState();
    }

}
