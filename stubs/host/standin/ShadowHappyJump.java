/*
 * Stand-in for the native half of HappyJump (the C++ engine, not rebuilt here); the rest of the
 * activity is Robolectric's.
 */
package standin;

import com.obvilor.happyjump.android.HappyJump;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(HappyJump.class)
public class ShadowHappyJump extends ShadowActivity {
	@Implementation
	protected static int getPlatform() {
		return Engine.platform;
	}

	@Implementation
	protected void nativeUnlockSquishy() {
		Engine.calls.add("unlockSquishy");
	}
}
