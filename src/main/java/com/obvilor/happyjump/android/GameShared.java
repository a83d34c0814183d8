/*
 * Audio, texture and settings hub that exchanges state with the rest of the game through the
 * public frameSettings array. The constructor restores the sound flag, music flag, record and
 * effect volume from preferences, loads effects if sound is on, and reads the font layout asset;
 * saveState writes the same four keys back. Each update advances a clock, reads volume, sound
 * triggers, the keep-screen-on flag and the record out of frameSettings, and runs at most one
 * numbered command such as opening a link, requesting an ad or starting a purchase. Music goes
 * through one looping MediaPlayer governed by several flags, and short effects go through a
 * SoundPool. loadTextures needs a live GL context and keeps the existing Texture2D objects when it
 * reloads.
 */
package com.obvilor.happyjump.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.obvilor.happyjump.R;
import com.obvilor.noodlenews.Popup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.khronos.opengles.GL10;

public class GameShared
{
	// Frame slots; in frameSettings they follow the SOUND_COUNT sound slots
	public static final int FRAME_IDLE = 0;
	public static final int FRAME_RECORD = 1;
	public static final int FRAME_COMMAND = 2;
	public static final int FRAME_COMMANDDATA = 3;
	public static final int FRAME_COINBONUS = 4;
	public static final int FRAME_VOLUME = 5;
	public static final int FRAME_SETTINGS = 6;
	
	/**
	 * The single music player; loadMusic replaces it, and it is null until loadMusic first runs.
	 */
	MediaPlayer audioPlayer;
	/**
	 * Slots 0..10 are per-sound play flags, and slots 11..16 hold FRAME_IDLE to FRAME_VOLUME. A
	 * SOUND_COUNT + FRAME_SETTINGS index of 17 falls outside this 17-element array.
	 */
	public int[] frameSettings = new int[17];
	
	public GL10 openGL;
	
	public Texture2D mainTexture = null;
	public Texture2D objectivesTexture = null;
	public Texture2D storeTexture = null;
	
	public float screenFactor = 1.f;
	public float screenMaxX = 480;
	public float screenMaxY = 320;
	public float screenLeft = 0;
	public float screenBottom = 0;
	
	/**
	 * Up to 30 simultaneous streams on the music stream type; loadSounds fills it.
	 */
	SoundPool soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
	public static final int SOUND_BASIC = 0; 
	public static final int SOUND_SQUEAK1 = 1; 
	public static final int SOUND_SQUEAK2 = 2; 
	public static final int SOUND_CHEER = 3; 
	public static final int SOUND_SHINY = 4; 
	public static final int SOUND_BACK1 = 5; 
	public static final int SOUND_BACK2 = 6; 
	public static final int SOUND_BACK3 = 7; 
	public static final int SOUND_UP1 = 8; 
	public static final int SOUND_UP2 = 9; 
	public static final int SOUND_UP3 = 10; 
	
	public static final int SOUND_COUNT = 11;

    /**
     * SoundPool sample ids indexed by the SOUND_ constants; an entry stays 0 if loading failed
     * before reaching it.
     */
    public int[] soundRefs = new int[SOUND_COUNT];
    /**
     * Stream id of each sound's last play, or 0; loopSound starts a loop only while its entry is
     * 0, and stopSound resets it.
     */
    public int[] stopRefs = new int[SOUND_COUNT];
    /**
     * The timer value at each sound's last play; playSound waits minRepeatTimes of that slot
     * before replaying. Both arrays start at 0, so no gap is enforced.
     */
    double[] soundTimers = new double[SOUND_COUNT];
    double[] minRepeatTimes = new double[SOUND_COUNT];
    
    /**
     * Extra multiplier applied only when loadMusic sets the new player's volume.
     */
    float volumeLevel = 1.f;
    
    boolean isIdleTimerDisabled = false;
    /**
     * Coins waiting for the game: initFrameSettings copies them into the coin-bonus slot, and
     * update reduces them by that slot's value.
     */
    int coinsToAdd = 0;
    
    public float[] gameFontConfig;
	
	public int record;
    boolean musicOn = true;
    boolean soundOn = true;

    float soundVolume = 0.9f;
    float musicVolume = 0.6f;
	
	/**
	 * Running sum of update deltas, used as the clock for sound repeat gaps.
	 */
	double timer;
    
    public Context context;
    
    public GameShared(Context context)
    {
    	this.context = context;
    	// The keys are the strings "0" to "3" built by String.format: sound flag, music flag,
    	// record and effect volume, the same ones saveState writes.
    	SharedPreferences settings = context.getSharedPreferences("com.obvilor.HappyJump.settings", Context.MODE_PRIVATE);
    	
    	soundOn = settings.getBoolean(String.format("%d", 0), true);
    	musicOn = settings.getBoolean(String.format("%d", 1), true);
    	record = settings.getInt(String.format("%d", 2), 0);
    	soundVolume = settings.getFloat(String.format("%d", 3), 0.9f);

    	// No player exists yet, so every music flag starts cleared and loading waits for
    	// startMusic.
    	musicStarted = false;
        musicLoaded = false;
        musicShouldPlay = false;
        cantStartMusic = false;

        // Effects load only when sound is on; setSoundOn loads them later if sound is switched on.
        if(soundOn())
	    { 
	    	loadSounds(context);
	    }
    	
    	for(int i = 0; i < SOUND_COUNT; ++i)
    	{
    		soundTimers[i] = 0;
    		minRepeatTimes[i] = 0;
    	}

        gameFontConfig = loadFontConfig("gamefontconfig.txt");
    }
    
    // Reads up to 72 space-separated floats from the given asset file
    private float[] loadFontConfig(String filename) {
        // Any exception, such as a missing asset or an unparsable token, is printed, and the
        // method returns the array built so far, or null if it failed before allocation.
        float[] fontConfig = null;
        try {
            // Load in the text in the file
            InputStreamReader in = new InputStreamReader(context.getAssets().open(filename));
            StringBuffer sb = new StringBuffer();
            BufferedReader buff = new BufferedReader(in);
            String line = buff.readLine();
            while (line != null) {
                sb.append(line + " ");
                line = buff.readLine();
            }
            String text = sb.toString();

            // Close
            buff.close();
            in.close();

            // Parse each token into the array
            TextUtils.StringSplitter split = new TextUtils.SimpleStringSplitter(' ');
            split.setString(text);
            int i = 0;
            // Tokens past the 72nd are ignored; a file with fewer tokens leaves the remaining
            // entries at 0.
            fontConfig = new float[12 * 6];
            for (String s : split)
            {
                if (i < 12*6) {
                    fontConfig[i++] = Float.parseFloat(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fontConfig;
    }
    
    void setSoundVolume(float volume)
	{
		// Values outside 0 to 1 are ignored, so a volume slot of 1500 (1.5) leaves the effect
		// volume unchanged.
		if(volume <= 1 && volume >= 0)
		soundVolume = volume;
	}
    
    void setMusicVolume(float volume)
    {
    	musicVolume = volume;
    	// Applied at once only when a player exists, and unlike loadMusic it does not multiply by
    	// volumeLevel.
    	if (musicLoaded) audioPlayer.setVolume(musicVolume, musicVolume);
    }

	boolean musicOn()
	{
		return musicOn;
	}
	
	boolean soundOn()
	{
		return soundOn;
	}
	
	void setSoundOn(boolean sound)
	{
		// Effects load at most once: only when sound is being switched on and no earlier load has
		// succeeded.
		if (sound && !soundOn && !soundLoaded)
        {
            loadSounds(context);
        }

        soundOn = sound;
	}

	/**
	 * musicLoaded means a player exists, musicStarted that it is playing, and musicShouldPlay that
	 * the game wants music, which stays set while music is off so playback can resume when it is
	 * switched back on.
	 */
	boolean musicStarted;
	boolean musicLoaded;
	boolean musicShouldPlay;
	boolean cantStartMusic;
	
	void startMusic()
	{
		if(musicOn())
		{
			// Creates the player on first use.
			if(!musicLoaded)
            {
				loadMusic();
            }

			audioPlayer.start();
			musicStarted = true;
		}
		
		// Set even when music is off, so a later setMusicOn(true) starts playback.
		musicShouldPlay = true;
	}
	
	void stopMusic()
	{
		// Pauses only if this object started the player and music is enabled.
		if(musicStarted && musicOn())
		{
			audioPlayer.pause();
			musicStarted = false;
		}
		
		musicShouldPlay = false;
	}
	
	void setMusicOn(boolean pMusicOn)
	{
		if (musicOn() != pMusicOn)
		{
			if (musicOn && !pMusicOn && musicLoaded)
			{
				// stopMusic clears musicShouldPlay, so the value is saved and restored to remember
				// that music was wanted.
				boolean shouldPlay = musicShouldPlay;
				stopMusic();
				musicShouldPlay = shouldPlay;
			}
			
			musicOn = pMusicOn;
			
			// When music is being turned off, this call only sets musicShouldPlay again, because
			// startMusic checks musicOn first; when music is being turned on, it loads and starts
			// the player.
			if(musicShouldPlay)
			{
				startMusic();
			}
		}
	}
	
	void loadMusic()
	{
		// Any previous player is stopped and released before a fresh one replaces it.
		if(audioPlayer != null)
        {
           audioPlayer.stop();
           audioPlayer.release();
           audioPlayer = null;
           
           musicLoaded = false;
		   musicStarted = false;
        }
		
		audioPlayer = new MediaPlayer();
		audioPlayer.setLooping(true);
		// With the defaults, 1.0 times 0.6 gives a volume of 0.6 on both channels.
		audioPlayer.setVolume(volumeLevel*musicVolume, volumeLevel*musicVolume);

		musicLoaded = true;
	} 
    boolean soundLoaded;
    
    private void loadSounds(Context context)
    {
    	// Each descriptor is closed right after SoundPool.load takes it. An IOException on any
    	// file ends the sequence, leaving later soundRefs at 0 and soundLoaded false, so
    	// setSoundOn may try again.
    	AssetFileDescriptor afd;
		try
		{
			afd = context.getAssets().openFd("audio/basicmatch.ogg");
			soundRefs[SOUND_BASIC] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/squeak1.ogg");
			soundRefs[SOUND_SQUEAK1] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/squeak3.ogg");
			soundRefs[SOUND_SQUEAK2] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/cheer.ogg");
			soundRefs[SOUND_CHEER] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/shiny.ogg");
			soundRefs[SOUND_SHINY] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/back1.ogg");
			soundRefs[SOUND_BACK1] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/back2.ogg");
			soundRefs[SOUND_BACK2] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/back3.ogg");
			soundRefs[SOUND_BACK3] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/up1.ogg");
			soundRefs[SOUND_UP1] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/up2.ogg");
			soundRefs[SOUND_UP2] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/up3.ogg");
			soundRefs[SOUND_UP3] = soundPool.load(afd, 1);
			afd.close();
			
			soundLoaded = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
    }
    
    public void idleTimerDisabled(boolean pIsIdleTimerDisabled)
    {
    	// true sets FLAG_KEEP_SCREEN_ON and false clears it; both changes run on the UI thread
    	// through runOnUiThread, and context must be an Activity for the casts to succeed.
    	if(pIsIdleTimerDisabled)
    	{
    		((Activity) context).runOnUiThread(new Runnable() 
			{
				public void run()
				{
					 ((Activity) context).getWindow().addFlags(
					            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					 Log.d("DT", "IdleTimerOff");
					 
				}
			});
    	}
    	else
    	{
    		((Activity) context).runOnUiThread(new Runnable() 
			{
				public void run()
				{
		    		  ((Activity) context).getWindow().clearFlags(
		    		            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    		  
		    		  Log.d("DT", "IdleTimerOn");
				}
			});
    	}
    	// Recorded at once, before the UI thread runs, so update does not make the same request
    	// again on the next frame.
    	this.isIdleTimerDisabled = pIsIdleTimerDisabled;
    }
    
    public void saveState()
	{
		// Uses the same preferences file and keys as the constructor; commit writes synchronously.
		SharedPreferences settings = context.getSharedPreferences("com.obvilor.HappyJump.settings", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefsEditor = settings.edit();
		
		   prefsEditor.putBoolean(String.format("%d", 0), soundOn);
	       prefsEditor.putBoolean(String.format("%d", 1), musicOn);
	       prefsEditor.putInt(String.format("%d", 2), record);
	       prefsEditor.putFloat(String.format("%d", 3), soundVolume);
	       prefsEditor.commit();
		
	}
	
	public void pause()
	{
		if(audioPlayer != null)
    	{
            audioPlayer.pause();
    	}
	}
	
	public void resume()
	{
		// Resumes only if music had been started, so a game whose music was stopped stays silent.
		if(audioPlayer != null && musicStarted)
    	{
            audioPlayer.start();
    	}
	}
	
	public void loopSound(int soundIdx)
    {
        // Starts a loop only when no stream is recorded for this sound; a loop count of -1 repeats
        // until stopSound.
        if(stopRefs[soundIdx] == 0)
        {
            try
            {
                if(soundOn())
                {
                    stopRefs[soundIdx] = soundPool.play(soundRefs[soundIdx], soundVolume, soundVolume, 1 ,-1, 1.0f); 
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public void stopSound(int soundIdx)
    {
        // Nothing to stop while the slot is 0; otherwise the stream is stopped and the slot
        // cleared.
        if(stopRefs[soundIdx] != 0)
        {
            try
            {
                soundPool.stop(stopRefs[soundIdx]); 
                stopRefs[soundIdx] = 0;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
	
	public void playSound(int soundIdx)
	{
		// Skipped while sound is off or while the sound's repeat gap has not elapsed; the new
		// stream id goes into stopRefs, so stopSound can cut the one-shot short.
		if(soundOn() && ((timer - soundTimers[soundIdx]) >= minRepeatTimes[soundIdx]))
		{
			stopRefs[soundIdx] = soundPool.play(soundRefs[soundIdx], soundVolume, soundVolume, 1, 0, 1.0f);
			soundTimers[soundIdx] = timer;
		}
	}
    
    public void loadTextures(GL10 gl)
	{
		this.openGL = gl;
		
		Texture2D tempMainTex = null;
		Texture2D tempObjectivesTex = null;
        
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        // Display width picks the art set: above 480 the full texture, 321 to 480 a variant drawn
        // with textureMatrixScale 0.75, and 320 or less the small set. A width of 800, for
        // example, loads main_texture2x.
        int width = display.getWidth();
        
        if(width > 320)
        {
        	if(width > 480)
        	{
        		tempMainTex = new Texture2D(R.drawable.main_texture2x, gl, context, false, false);
        		tempObjectivesTex = new Texture2D(R.drawable.objectives_texture, gl, context, false, false);
        	}
        	else
        	{
        		tempMainTex = new Texture2D(R.drawable.main_texture2x_480, gl, context, false, true);
        		tempMainTex.textureMatrixScale = 0.75f;
        		tempObjectivesTex = new Texture2D(R.drawable.objectives_texture, gl, context, false, false);
        	}
        }
        else
        {        	
        	tempMainTex = new Texture2D(R.drawable.main_texture2x_small, gl, context, false, false);
        	tempObjectivesTex = new Texture2D(R.drawable.objectives_texture_small, gl, context, false, false);
        }
		
		boolean regenerate = false;
		// On a reload the existing Texture2D objects keep their identity and take the new GL
		// names, so views that hold them stay valid; the temporary objects get -1 as their name.
		// Only a reloaded main texture triggers returnFromBackground.
		if(mainTexture != null)
		{
			mainTexture.name = tempMainTex.name;
			tempMainTex.name = -1;
			regenerate = true;
		}
		else
			mainTexture = tempMainTex;
		
		if(objectivesTexture != null)
		{	
			objectivesTexture.name = tempObjectivesTex.name;
			tempObjectivesTex.name = -1;
		}
		else
			objectivesTexture = tempObjectivesTex;
		
		// Dropped so that loadStoreTexture builds it again when next asked.
		storeTexture = null;

		if(regenerate)
		{
			// Textures were reloaded after the GL context was lost
			ViewManager.getInstance().returnFromBackground();
		}
	}

    public void loadStoreTexture(GL10 gl)
    {
    	// Created lazily once per texture load; a width above 320 selects the full store art.
    	if (storeTexture == null)
    	{
    		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
            int width = display.getWidth();
            
            if (width > 320)
            {
            	storeTexture = new Texture2D(R.drawable.store_texture, gl, context, false, false);
            }
            else
            {
        		storeTexture = new Texture2D(R.drawable.store_texture_small, gl, context, false, false);
            }
    	}
    }
    
    
    public void initFrameSettings()
    {
    	// Seeds the shared slots from this object's state, storing the volume in thousandths, so
    	// 0.9 becomes 900. The idle slot is left unchanged.
    	frameSettings[SOUND_COUNT + FRAME_RECORD] = record;
    	frameSettings[SOUND_COUNT + FRAME_COMMAND] = 0;
    	frameSettings[SOUND_COUNT + FRAME_COINBONUS] = coinsToAdd;
    	frameSettings[SOUND_COUNT + FRAME_VOLUME] = (int)(1000.f * soundVolume);
    }
    
    public void update(float delta)
    {
    	timer += delta;
    	
    	// The volume slot is read in thousandths, so 750 gives 0.75.
    	if(soundVolume != frameSettings[SOUND_COUNT + FRAME_VOLUME] * 0.001f)
    	{
    		setSoundVolume(frameSettings[SOUND_COUNT + FRAME_VOLUME] * 0.001f);
    	}
    	
    	// Each nonzero sound slot goes through playSound; the slots are not cleared here, so a
    	// slot left nonzero plays again on every update whose repeat gap has passed.
    	for (int i = 0; i < SOUND_COUNT; ++i)
        {
            if (frameSettings[i] != 0) {
                playSound(i);
            }
        }
    	
    	// A nonzero idle slot keeps the screen on, and idleTimerDisabled is called only when that
    	// differs from the last state applied.
    	boolean isIdleTimerNeeded = frameSettings[SOUND_COUNT + FRAME_IDLE] != 0;
    	
    	if(isIdleTimerNeeded != isIdleTimerDisabled)
    	{
    		idleTimerDisabled(isIdleTimerNeeded);
    	}
    	
    	// The record comes back from the shared slot on every frame, and saveState persists it.
    	record = frameSettings[SOUND_COUNT + FRAME_RECORD];
    	
    	// Commands that call HappyJump methods need context to be a HappyJump activity; the cases
    	// with empty bodies do nothing.
    	switch (frameSettings[SOUND_COUNT + FRAME_COMMAND])
        {
        case 0:   
            break;
        case 1:
        	
        	// Commands 1, 8 and 9 each open a fixed web address through an ACTION_VIEW intent.
        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:Example+Developer"));
        	context.startActivity(intent);
        	
        	break;
        case 2:
    	
        	break;
        case 3:
        	// Command 3 reports through the native method whether a rewarded ad is ready.
        	if(((HappyJump)context).hasRewardedAd())
        	{
        		nativeVideoAvailable(true);
        	}
        	else
        	{
        		nativeVideoAvailable(false);
        	}
        	break;
        case 4:
        
        	break;
        case 5:
        	// Command 5 checks for a pending popup and then requests an interstitial ad.
        	Popup.checkImmediatePopup();
        	((HappyJump)context).requestInterstitialAd();
        	break;
        
        case 6:
        	((HappyJump)context).requestRewardedAd();
        	break;
        
        case 7:
        	
        	break;
        case 8:
        	Intent intent2 = new Intent(Intent.ACTION_VIEW);
        	intent2.setData(Uri.parse("http://m.facebook.com/exampledeveloper?v=feed"));
        	context.startActivity(intent2);
        	
        	break;
        case 9:
        	Intent intent3 = new Intent(Intent.ACTION_VIEW);
        	intent3.setData(Uri.parse("http://m.facebook.com/examplestudios?v=feed"));
        	context.startActivity(intent3);
        	break;    
        case 10:
        	
        	break;
       
        // Commands 11 to 15 each start a purchase of a fixed product id.
        case 11:
        	((HappyJump)context).buyItem("com.obvilor.happyjump.ads");
        	break;
        	
        case 12:
        	((HappyJump)context).buyItem("com.obvilor.happyjump.smallcoins");
        	break;
        	
        case 13:
        	((HappyJump)context).buyItem("com.obvilor.happyjump.mediumcoins");
        	break;
        	
        case 14:
        	((HappyJump)context).buyItem("com.obvilor.happyjump.largecoins");
        	break;
        	
        case 15:
        	((HappyJump)context).buyItem("com.obvilor.happyjump.xlargecoins");
        	break;
        
        case 16:
        	((HappyJump)context).getTastyTower();
        	break;
        	
        }

    	// Cleared so that each command written into the slot runs once.
    	frameSettings[SOUND_COUNT + FRAME_COMMAND] = 0;
    	
    	// The coin-bonus slot is subtracted on every update and is not reset here; with coinsToAdd
    	// at 50 and a slot of 50, one update leaves 0.
    	coinsToAdd -= frameSettings[SOUND_COUNT + FRAME_COINBONUS];
    }
    
	public void render(GL10 gl)
	{
		
	}


    /**
     * Implemented in the native library that the static block loads.
     */
    private native void nativeVideoAvailable(boolean available);

	static
	{
		// Loads the native library when the class is first initialised, before
		// nativeVideoAvailable can be called.
		System.loadLibrary("ndksetup");
	}
}
