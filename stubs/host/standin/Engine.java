/*
 * Stand-in for the game's native C++ engine (library ndksetup, not rebuilt here). The shadows
 * beside it keep here what the Java side hands the engine, and getFrameOptions writes into each
 * frame the values that a run or test put for it, as the engine would.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Engine {
	/** What the engine answers. */
	public static int platform;
	public static boolean handlesBack;
	/** What the engine was handed. */
	public static float[] viewSize;
	public static float[] gameFont;
	public static int[] textures;
	public static float textureMatrixScale;
	public static float[] acceleration;
	public static final List<String> touches = new ArrayList<>();
	public static final List<String> calls = new ArrayList<>();
	public static final String[] prices = new String[5];
	public static int coins;
	public static boolean adsActive;
	public static Boolean videoAvailable;
	public static int record;
	public static int coinBonus;
	public static int frames;
	static boolean storeAvailable;
	private static final Map<Integer, Integer> nextFrame = new HashMap<>();

	private Engine() {
	}

	/** Puts a value in a frame slot for the engine's next frame. */
	public static void put(int slot, int value) {
		nextFrame.put(slot, value);
	}

	static void frameOptions(int[] options) {
		record = options[12];
		coinBonus += options[15];
		for (int i = 0; i < 11; ++i) {
			options[i] = 0;
		}
		for (Map.Entry<Integer, Integer> entry : nextFrame.entrySet()) {
			options[entry.getKey()] = entry.getValue();
		}
		nextFrame.clear();
	}

	static void reset() {
		platform = 0;
		handlesBack = false;
		viewSize = null;
		gameFont = null;
		textures = null;
		textureMatrixScale = 0;
		acceleration = null;
		touches.clear();
		calls.clear();
		java.util.Arrays.fill(prices, null);
		coins = 0;
		adsActive = false;
		videoAvailable = null;
		record = 0;
		coinBonus = 0;
		frames = 0;
		storeAvailable = false;
		nextFrame.clear();
	}
}
