package com.obvilor.happyjump.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.Engine;
import standin.Host;

public class ScreenTest extends GameTest {
	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void startAt480GivesTheEngineThe480ArtAndAViewOf320By533() {
		Host host = Host.start();
		host.frames(2);
		// The 480 display gets 96-pixel art, a size between the two others. The matrix scale of
		// 0.75 below is 96 / 128, while the small-art and full-art tests expect a scale of 1.
		assertEquals(96, game().mainTexture.textureWidth, 0);
		assertArrayEquals(new int[] {game().mainTexture.name, game().objectivesTexture.name, -1}, Engine.textures);
		assertEquals(0.75f, Engine.textureMatrixScale, 0);
		// 533 is 800 × 320 / 480 = 533.33 without its fraction, and the third value is the 320 /
		// 480 scale. The -1 in the textures above means there is no store texture yet.
		assertArrayEquals(new float[] {320, 533, 320f / 480, 0, 0}, Engine.viewSize, 0.0001f);
		assertEquals(72, Engine.gameFont.length);
		assertEquals(Arrays.asList("setFilePath", "addSpritesXML", "bitmapFont 2"), Engine.calls);
		assertEquals(2, Engine.frames);
	}

	@Test
	public void narrowDisplaysTakeTheSmallArt() {
		Host.start();
		assertEquals(64, game().mainTexture.textureWidth, 0);
		assertEquals(32, game().objectivesTexture.textureWidth, 0);
		assertEquals(1f, game().mainTexture.textureMatrixScale, 0);
	}

	@Test
	@Config(qualifiers = "w600dp-h1000dp")
	public void wideDisplaysTakeTheFullArt() {
		Host.start().frames(1);
		assertEquals(128, game().mainTexture.textureWidth, 0);
		assertEquals(64, game().objectivesTexture.textureWidth, 0);
		assertEquals(1f, Engine.textureMatrixScale, 0);
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void storeCommandsLoadTheStoreOnceAndRenderTheStoreTexture() {
		Host host = Host.start();
		Engine.calls.clear();
		host.command(2);
		// Command 2 loads the store sprites and two more fonts and reports the store view;
		// afterwards the command slot 13 is back to 0.
		assertEquals(Arrays.asList("addSpritesXML", "bitmapFont 0", "bitmapFont 1", "storeViewAvailable"), Engine.calls);
		assertEquals(0, game().frameSettings[13]);
		assertEquals(128, game().storeTexture.textureWidth, 0);
		assertEquals(game().storeTexture.name, Engine.textures[2]);
		host.command(22);
		// Command 22 only reports the store texture: one more call and nothing reloaded.
		assertEquals("storeTextureAvailable", Engine.calls.get(4));
		assertEquals(5, Engine.calls.size());
	}

	@Test
	public void narrowDisplaysRenderTheSmallStoreTexture() {
		Host host = Host.start();
		host.frames(1);
		assertEquals(-1, Engine.textures[2]);
		host.command(22);
		assertEquals(64, game().storeTexture.textureWidth, 0);
	}

	@Test
	public void aNewGlContextGivesTheSameTexturesNewNamesAndDropsTheStore() {
		Host host = Host.start();
		host.command(2);
		Texture2D main = game().mainTexture;
		Texture2D objectives = game().objectivesTexture;
		int oldName = main.name;
		host.renderer.onSurfaceCreated(host.gpu.gl, null);
		assertSame(main, game().mainTexture);
		assertSame(objectives, game().objectivesTexture);
		assertTrue(main.name > oldName);
		assertNull(game().storeTexture);
		assertTrue(Engine.calls.contains("returnFromBackground"));
	}

	@Test
	public void texturesDrawQuadsFromTexturePixels() {
		Host host = Host.start();
		Texture2D texture = game().mainTexture;
		texture.drawAtPoint(host.gpu.gl, CGPoint.make(100, 50), 0.5f);
		// The 64-pixel main texture at scale 0.5 is a 32-pixel square centred on (100, 50), giving
		// 100 ± 16 and 50 ± 16. v runs from 1 at the bottom edge to 0 at the top.
		assertArrayEquals(new float[] {84, 34, 0, 116, 34, 0, 84, 66, 0, 116, 66, 0}, host.gpu.vertices, 0);
		assertArrayEquals(new float[] {0, 1, 1, 1, 0, 0, 1, 0}, host.gpu.texCoords, 0);
		texture.drawPartAtPoint(host.gpu.gl, CGPoint.make(10, 20), CGPoint.make(0, 0), 16, 32, 16, 16, 2);
		// This overload hangs the part down from the point: 16 × 2 = 32 wide, from x 10 to 42, and
		// from y 20 down to -12. u runs 0.25 to 0.5, which is pixels 16 to 32 of 64.
		assertArrayEquals(new float[] {10, -12, 0, 42, -12, 0, 10, 20, 0, 42, 20, 0}, host.gpu.vertices, 0);
		assertArrayEquals(new float[] {0.25f, 0.75f, 0.5f, 0.75f, 0.25f, 0.5f, 0.5f, 0.5f}, host.gpu.texCoords, 0);
		texture.drawPartAtPoint(host.gpu.gl, CGPoint.make(10, 20), 0, 0, 32, 16, 1);
		// The other overload centres the part: 32 wide around x 10 gives -6 to 26, and 16 high
		// around y 20 gives 12 to 28.
		assertArrayEquals(new float[] {-6, 12, 0, 26, 12, 0, -6, 28, 0, 26, 28, 0}, host.gpu.vertices, 0);
		texture.drawRectInRect(host.gpu.gl, CGRect.make(1, 2, 30, 40), CGRect.make(32, 0, 32, 64));
		assertArrayEquals(new float[] {1, 2, 0, 31, 2, 0, 1, 42, 0, 31, 42, 0}, host.gpu.vertices, 0);
		// A source rect starting at x 32 and 32 wide, on a 64-pixel texture, gives u 0.5 to 1; the
		// quad fills the target rect exactly.
		assertArrayEquals(new float[] {0.5f, 1, 1, 1, 0.5f, 0, 1, 0}, host.gpu.texCoords, 0);
		texture.unload(host.gpu.gl);
		assertEquals(Collections.singletonList(texture.name), host.gpu.deleted);
	}

	@Test
	public void textLabelsAreMadeAtTheirSizeAndRedrawn() {
		Host host = Host.start();
		Texture2D label = new Texture2D(host.gpu.gl, "Best", "1200", true, 0, 128, 64);
		assertTrue(label.name > game().objectivesTexture.name);
		assertEquals(128, label.getTextBitmap("Tap to jump higher", "Go", false, 60, 128, 64).getWidth());
		label.replaceString(host.gpu.gl, "Best", "1300", false, 60);
		assertEquals(128, label.width, 0);
		assertEquals(64, label.height, 0);
	}

	@Test
	public void rectsCountTheirEdgesAsInside() {
		CGRect rect = CGRect.make(10, 20, 30, 40);
		// The far corner (40, 60) is x + width, y + height, and it still counts as inside.
		assertTrue(rect.containsPoint(CGPoint.make(40, 60)));
		assertTrue(rect.containsPoint(CGPoint.make(10, 20)));
		assertFalse(rect.containsPoint(CGPoint.make(40.5f, 30)));
		assertFalse(rect.containsPoint(CGPoint.make(20, 19.5f)));
	}
}
