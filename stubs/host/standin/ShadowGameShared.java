/*
 * Stand-in for the native half of GameShared (the C++ engine, not rebuilt here).
 */
package standin;

import com.obvilor.happyjump.android.GameShared;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameShared.class)
public class ShadowGameShared {
	@Implementation
	protected void nativeVideoAvailable(boolean available) {
		Engine.videoAvailable = available;
	}
}
