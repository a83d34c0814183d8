/*
 * Stand-in for the device's audio: Robolectric's SoundPool gives every file loaded from an
 * AssetFileDescriptor the id 0; this gives each its own id, as a device does, and keeps each
 * playback so a run can see which sound played and how loud.
 */
package standin;

import android.media.SoundPool;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class ShadowGameSoundPool extends ShadowSoundPool {
	private int loaded = 0;
	public final List<Playback> playbacks = new ArrayList<>();

	@Implementation
	protected int _load(FileDescriptor fd, long offset, long length, int priority) {
		return ++loaded;
	}

	@Override
	@Implementation
	protected int _play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
		playbacks.add(new Playback(soundId, leftVolume, rightVolume, priority, loop, rate));
		return super._play(soundId, leftVolume, rightVolume, priority, loop, rate, playerIId);
	}
}
