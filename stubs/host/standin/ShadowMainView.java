/*
 * Stand-in for the native half of MainView (the C++ engine, not rebuilt here): keeps in Engine what
 * the Java side hands it. Natives not listed here do nothing.
 */
package standin;

import com.obvilor.happyjump.android.MainView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MainView.class)
public class ShadowMainView {
	@Implementation
	protected int getPlatform() {
		return Engine.platform;
	}

	@Implementation
	protected void nativeUpdateProduct(boolean active, boolean completed, boolean interrupted, boolean entitled, boolean failed, boolean restore, boolean remove, int coins) {
		Engine.adsActive = active;
		Engine.coins = coins;
	}

	@Implementation
	protected void setFilePath(String path) {
		Engine.calls.add("setFilePath");
	}

	@Implementation
	protected void addSpritesXML(String sprites) {
		Engine.calls.add("addSpritesXML");
	}

	@Implementation
	protected void bitmapFontFromString(String font, int type) {
		Engine.calls.add("bitmapFont " + type);
	}

	@Implementation
	protected void makeGameFont(float[] options) {
		Engine.gameFont = options;
	}

	@Implementation
	protected void saveData() {
		Engine.calls.add("saveData");
	}

	@Implementation
	protected void frameUpdate(float delta) {
		Engine.frames++;
	}

	@Implementation
	protected void getFrameOptions(int[] options) {
		Engine.frameOptions(options);
	}

	@Implementation
	protected boolean needStoreTexture() {
		return Engine.storeAvailable;
	}

	@Implementation
	protected void storeTextureAvailable() {
		Engine.storeAvailable = true;
		Engine.calls.add("storeTextureAvailable");
	}

	@Implementation
	protected void storeViewAvailable() {
		Engine.storeAvailable = true;
		Engine.calls.add("storeViewAvailable");
	}

	@Implementation
	protected void nativeReturnFromBackground() {
		Engine.calls.add("returnFromBackground");
	}

	@Implementation
	protected void setTextures(int main, int objectives, int store, float textureMatrixScale) {
		Engine.textures = new int[] {main, objectives, store};
		Engine.textureMatrixScale = textureMatrixScale;
	}

	@Implementation
	protected void setViewSize(float maxX, float maxY, float factor, float left, float bottom) {
		Engine.viewSize = new float[] {maxX, maxY, factor, left, bottom};
	}

	@Implementation
	protected void setIAPPriceString(int index, String price) {
		Engine.prices[index] = price;
	}

	@Implementation
	protected void touchedAt(float x, float y) {
		Engine.touches.add("down " + x + " " + y);
	}

	@Implementation
	protected void touchMovedTo(float x, float y) {
		Engine.touches.add("move " + x + " " + y);
	}

	@Implementation
	protected void touchEndedAt(float x, float y) {
		Engine.touches.add("up " + x + " " + y);
	}

	@Implementation
	protected void touchAborted() {
		Engine.touches.add("cancel");
	}

	@Implementation
	protected void accelerometer(float x, float y, float z) {
		Engine.acceleration = new float[] {x, y, z};
	}

	@Implementation
	protected boolean backPressed() {
		Engine.calls.add("backPressed");
		return Engine.handlesBack;
	}
}
