package start;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.Engine;
import standin.Host;

/**
 * The game's start on this machine: Robolectric hosts HappyJump as Android would (create, start,
 * resume, focus), the GL thread's part is done with the GL stand-in, a few hundred frames are drawn,
 * then the game is paused and stopped. It prints the game's log and what the engine stand-in got.
 * Not a test: the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GameStart {
	/**
	 * Marked as a test only so the Robolectric runner builds the Android sandbox; it asserts
	 * nothing.
	 */
	@Test
	public void play() {
		// Sends the game's Log output to standard output for the printout.
		ShadowLog.stream = System.out;
		Host host = Host.start();
		host.frames(300);
		host.stop();
		System.out.println("engine: view size " + Arrays.toString(Engine.viewSize)
				+ ", textures " + Arrays.toString(Engine.textures) + " at scale " + Engine.textureMatrixScale
				+ ", frames " + Engine.frames + ", coins " + Engine.coins + ", ads " + Engine.adsActive
				+ ", calls " + Engine.calls);
	}
}
