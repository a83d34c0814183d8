/*
 * Bridges the native game engine from the ndksetup library to the Android view loop. The
 * constructor pushes platform, product state, file path and screen size into native code, then
 * parses the objectives sprite sheet and game font from raw resources before setupView. Each
 * frame, update steps the native logic and reads back frame options, whose command slot can
 * request the store sprites and fonts, which are parsed once. render passes texture names and
 * loads the store texture lazily. Touch, accelerometer, back and save calls go one-to-one to
 * native methods.
 */
package com.obvilor.happyjump.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.obvilor.happyjump.R;
import com.obvilor.noodlenews.Popup;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class MainView implements IView 
{
	/**
	 * Runs when the class is initialised, so the native methods are bound before the constructor
	 * calls one; if the library is missing, this throws UnsatisfiedLinkError.
	 */
	static 
	{
        System.loadLibrary("ndksetup");
    }
	
	private native void saveData();
	public native void endIAPProcess(int index);
	public native void startIAPProcess(int index);
	private native void nativeUpdateProduct(boolean active, boolean completed, boolean interrupted, boolean entitled, boolean failed, boolean restore, boolean remove, int coins);
	private native void setFilePath(String path);
	private native void basicLoadData();
	private native void bitmapFontFromString(String string, int type);
	private native void buildSpriteLookup(int type);
	private native void firstLoad();
	
	private native void makeGameFont(float[] options);
	
	private native void setupView();
	private native void configureInstance();
	private native boolean needStoreTexture();
	private native void addSpritesXML(String xml);
	
	private native void frameUpdate(float deltaTime);
	private native void getFrameOptions(int[] options);
	private native void frameRender();
	private native void nativeReturnFromBackground();
	private native void setTextures(int mainTexture, int objectivesTexture, int storeTexture, float textureMatrixScale);
	private native void setViewSize(float maxX, float maxY, float factor, float left, float bottom);
	
	public native void setIAPPriceString(int index, String price);
	
	private native void touchEndedAt(float x, float y);
	private native void touchAborted();
	private native void touchedAt(float x, float y);
	private native void touchMovedTo(float x, float y);
	
	private native void accelerometer(float x, float y, float z);
	
	public native int getPlatform();
	
	private native boolean backPressed();
	private native void storeTextureAvailable();
	private native void storeViewAvailable();

	/**
	 * Set once the store sprites and fonts are parsed; render ignores the store texture until
	 * then.
	 */
	private boolean storeLoaded = false;
	
	public MainView()
	{
		Popup.setPlatform(this.getPlatform());
		
		// Product state, with coins read from preferences, is sent before any data is loaded.
		updateProduct(true, true);
		
		// The app's private files directory is handed over before basicLoadData and firstLoad.
		setFilePath(ViewManager.getInstance().gameData.context.getFilesDir().getAbsolutePath());
		
		basicLoadData();
		configureInstance();

		updateDimensions();

    	// Each resource is read into a buffer sized by available() and decoded with the default
    	// charset; a failure is only printed, so construction continues without that asset.
    	try (InputStream inputStream = ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.objectives_texture)) {
    	    byte[] buffer = new byte[inputStream.available()];
    	    inputStream.read(buffer);
    	    addSpritesXML(new String(buffer));
    	    // Lookup 0 is built from the objectives sheet; the store sheet uses lookup 1 in
    	    // update.
    	    buildSpriteLookup(0);
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
		try (InputStream inputStream = ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.gamefont)) {
    	    byte[] buffer = new byte[inputStream.available()];
    	    inputStream.read(buffer);
    	    // Font type 2 is the game font; the store's plain and outline fonts use 0 and 1.
    	    bitmapFontFromString(new String(buffer), 2);
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
		
		// Built after the font text is parsed, from the font options held in gameData.
		makeGameFont(ViewManager.getInstance().gameData.gameFontConfig);
		firstLoad();
		
		setupView();
	}

	public void update(float deltaTime)
	{
		frameUpdate(deltaTime);
		// Prepares the frameSettings array before native code fills it with this frame's options.
		ViewManager.getInstance().gameData.initFrameSettings();
		getFrameOptions(ViewManager.getInstance().gameData.frameSettings);
		// The command slot of the frame options is a native request: 2 asks for the store view, 22
		// for the store texture. The store assets are parsed once, then the request is cleared to 0
		// so it is handled once.
		if(ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND] == 2 || ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND] == 22){
			// load store texture
			if(!storeLoaded){
		    	// load the data into sprite lookup
		    	try (InputStream inputStream =ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.store_texture)) {
		    	    byte[] buffer = new byte[inputStream.available()];
		    	    inputStream.read(buffer);
		    	    addSpritesXML(new String(buffer));
		    	    buildSpriteLookup(1);
		    	} catch (Exception e) {
		    	    e.printStackTrace();
		    	}
		    	
		    	// load the plain font
		    	try (InputStream inputStream =ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.plainfont)) {
		    	    byte[] buffer = new byte[inputStream.available()];
		    	    inputStream.read(buffer);
		    	    bitmapFontFromString(new String(buffer), 0);
		    	} catch (Exception e) {
		    	    e.printStackTrace();
		    	}

		    	// load the outline font
		    	try (InputStream inputStream =ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.outlinefont)) {
		    	    byte[] buffer = new byte[inputStream.available()];
		    	    inputStream.read(buffer);
		    	    bitmapFontFromString(new String(buffer), 1);
		    	} catch (Exception e) {
		    	    e.printStackTrace();
		    	}		    	
		    	storeLoaded = true;
			}
			// Code 22 reports the store texture and code 2 the store view; either way the store
			// assets are already parsed.
			if(ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND] == 22){
				storeTextureAvailable();
			}else{
				storeViewAvailable();
			}
			ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND] = 0;
		}
	}
	
	public void render(GL10 gl)
	{
		// -1 tells native code that no store texture is bound.
		int loadedStoreTexture = -1;
		if(storeLoaded){
			if(ViewManager.getInstance().gameData.storeTexture != null){
				loadedStoreTexture = ViewManager.getInstance().gameData.storeTexture.name;
			}
			else if(needStoreTexture()){
				ViewManager.getInstance().gameData.loadStoreTexture(gl);
				loadedStoreTexture = ViewManager.getInstance().gameData.storeTexture.name;
			}	
		}
		
		setTextures(ViewManager.getInstance().gameData.mainTexture.name, ViewManager.getInstance().gameData.objectivesTexture.name, loadedStoreTexture, ViewManager.getInstance().gameData.mainTexture.textureMatrixScale);

		frameRender();
	}

	/**
	 * InputSystem converts touches with the same gameData geometry, so the native view size and
	 * touch coordinates agree.
	 */
	public void updateDimensions()
	{
		setViewSize(ViewManager.getInstance().gameData.screenMaxX, ViewManager.getInstance().gameData.screenMaxY, ViewManager.getInstance().gameData.screenFactor, ViewManager.getInstance().gameData.screenLeft, ViewManager.getInstance().gameData.screenBottom);
	}
	
	public void resetView()
	{
	}
	
	public void noLongerActive()
	{
	}
	
	/**
	 * Always false.
	 */
	public boolean getMenu()
	{
		return false;
	}
	
	/**
	 * The result comes from native code.
	 */
	public boolean goBack()
	{
		return backPressed();
	}
	
	public void returnFromBackground(){
		nativeReturnFromBackground();
	}

	/**
	 * Coins come from the preferences file named after the current user, or 0 if unset; the other
	 * five flags are fixed.
	 */
	public void updateProduct(boolean active, boolean preinstalled)
	{
		HappyJump activity = (HappyJump)(ViewManager.getInstance().gameData.context);
		SharedPreferences props = activity.getSharedPreferences(activity.getCurrentUser(), Context.MODE_PRIVATE);
		nativeUpdateProduct(active, preinstalled, false, false, true, true, false, props.getInt("com.obvilor.happyjump.coins", 0));
	}
	
	/**
	 * CANCEL sends no coordinates, and any other action is ignored; always returns true.
	 */
	public boolean touchEvent(CachedTouchEvent event)
	{
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	touchedAt(event.location.x, event.location.y);
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	touchMovedTo(event.location.x, event.location.y);
	            break;
	        case MotionEvent.ACTION_UP:
	        	touchEndedAt(event.location.x, event.location.y);
	        	break;
	        case MotionEvent.ACTION_CANCEL:
	        	touchAborted();
	        	break;
	    }

		return true;
	}
	
    public void accelerometer(Vec3 vec)
    {
    	accelerometer(vec.x, vec.y, vec.z);
    }

    public void saveState()
    {
    	saveData();
    }
    
    /**
     * Empty, so shakes detected by InputSystem have no effect on this view.
     */
    public void shake()
    {	
    }
}
