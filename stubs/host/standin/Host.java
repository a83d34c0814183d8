/*
 * Stand-in for the Android host's part that Robolectric leaves out: it starts the game as a fresh
 * process would, gives it focus, and does the GL thread's work (surface created and sized to the
 * display, frames drawn) with the GL stand-in. Each start first clears what a process keeps in
 * static fields; reset also clears the stand-ins outside the process.
 */
package standin;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.Display;

import com.android.billingclient.api.BillingClient;
import com.ironsource.mediationsdk.IronSource;
import com.obvilor.happyjump.R;
import com.obvilor.happyjump.android.HappyJump;
import com.obvilor.happyjump.android.OpenGLRenderer;
import com.obvilor.happyjump.android.ViewManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class Host {
	public final ActivityController<HappyJump> controller;
	public final HappyJump activity;
	public final GlStandIn gpu = new GlStandIn();
	public final GLSurfaceView.Renderer renderer;

	private Host() {
		ReflectionHelpers.setStaticField(ViewManager.class, "instance", null);
		ReflectionHelpers.setStaticField(OpenGLRenderer.class, "m_gameTimer", 0L);
		controller = Robolectric.buildActivity(HappyJump.class).setup().windowFocusChanged(true);
		activity = controller.get();
		renderer = ReflectionHelpers.getField(activity.findViewById(R.id.glSurface), "mRenderer");
		renderer.onSurfaceCreated(gpu.gl, null);
		Display display = activity.getWindowManager().getDefaultDisplay();
		renderer.onSurfaceChanged(gpu.gl, display.getWidth(), display.getHeight());
		idle();
	}

	/** A new device: the engine, the store and the ad network forget what earlier runs did. */
	public static void reset() {
		Engine.reset();
		BillingClient.reset();
		IronSource.reset();
	}

	/** The game started in a new process. */
	public static Host start() {
		return new Host();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws frames as the GL thread would, letting the UI thread run what they post. */
	public void frames(int count) {
		for (int i = 0; i < count; ++i) {
			// Runs on the test thread between main-looper idles, unlike GLSurfaceView, which calls
			// its renderer on a GL thread of its own.
			renderer.onDrawFrame(gpu.gl);
			idle();
		}
	}

	/** The engine asks for a command on its next frame; one frame runs it. */
	public void command(int command) {
		Engine.put(13, command);
		frames(1);
	}

	public void stop() {
		controller.pause().stop().destroy();
	}
}
