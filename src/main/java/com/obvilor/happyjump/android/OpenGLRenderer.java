package com.obvilor.happyjump.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer       
implements GLSurfaceView.Renderer 
{
	/**
	 * A fixed logic step of about 16 ms, roughly 60 updates per second.
	 */
	static int m_timerLoopMS = 16;
	static long m_gameTimer = 0; /** my virtual timer **/
	
	ViewManager controller = null;
	
	public OpenGLRenderer(Context context) {
		controller = ViewManager.getInstance();
		controller.gameData = new GameShared(context);
		controller.init();		
	}

	/**
	 * Render the current frame.
	 */
	public void onDrawFrame(GL10 gl) {
    	/** My timer stuff... to limit the logic to one step per m_timerLoopMS **/
		long nowTimer = SystemClock.uptimeMillis();	
		// On the first frame the timer is set one step back, so the first update gets exactly one
		// step.
		if (m_gameTimer == 0) m_gameTimer = nowTimer - m_timerLoopMS;
		// Sleeps until at least one step has passed since the last update.
		while (m_gameTimer > nowTimer - m_timerLoopMS){
			SystemClock.sleep(1);
			nowTimer = SystemClock.uptimeMillis();
		}
		// After a stall, delta time is capped at 50 ms, so update receives at most 0.05 s.
		if (nowTimer - m_gameTimer > 50){
			/** we are having major problems. Cap the step at 50 ms **/
			m_gameTimer = nowTimer - 50;
		}
		float timeSinceLastCall = (nowTimer - m_gameTimer)*0.001f;
		
        /** do any updateing needed by the view **/
    	controller.update(timeSinceLastCall);            	
      // The timer moves to the time used for this update, so a long delay is not carried into
      // later frames.
      m_gameTimer = nowTimer;        				
       				
		
        /* Marks the current frame */
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        /** render the view **/         
        controller.render(gl);
	}

	/**
	 * Called when the surface changed size.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// define the view space for open gl
		
		gl.glViewport(0, 0, width, height);
		/*
         * Set our projection matrix. This doesn't have to be done each time we
         * draw, but usually a new projection needs to be set when the viewport
         * is resized.
         */
        
		gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();   
        
        /** the glViewport sets the clip and the glOrthof sets the view space
         */
        controller.updateDimensions(width, height);  
        
        // The ortho projection matches game space: screenLeft..screenLeft+screenMaxX by
        // screenBottom..screenBottom+screenMaxY, the same space touch input is mapped into.
        float vLeft = controller.gameData.screenLeft;
        float vRight = controller.gameData.screenLeft + controller.gameData.screenMaxX;
        float vBottom = controller.gameData.screenBottom;
        float vTop = controller.gameData.screenBottom + controller.gameData.screenMaxY; 
        // Set view space 
        gl.glOrthof(vLeft, vRight, vBottom, vTop, -1.f, 1.f); 
        
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();        
        
	}

	/**
	 * Called when the surface is created or recreated.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        /*
         * Some one-time OpenGL initialization can be made here probably based
         * on features of this particular context
         */
        
        gl.glClearColor(0,0,0, 1);
        
        // Turn on textures        
        gl.glEnable(GL10.GL_TEXTURE_2D);        

        // Turn on texture coordinate drawing
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        
        // Turn on vertex array
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                      
        // Turn on Alpha Blending
        gl.glEnable(GL10.GL_BLEND);
        // This blend function expects premultiplied-alpha textures.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
        gl.glColor4f(1, 1, 1, 1);

        /** create our textures **/
        controller.gameData.loadTextures(gl);
        
	}

}
