/*
 * Wraps one OpenGL ES texture that holds either a decoded bitmap resource or up to two lines of
 * text. Each constructor builds a bitmap, uploads it under a new texture name and recycles it.
 * Each draw method builds a quad and its texture coordinates, copies them into direct buffers
 * shared by all draw methods, and draws two indexed triangles. The draw methods do not bind the
 * texture, so the caller must bind name and enable the vertex and texture-coordinate arrays first.
 * replaceString redraws text into the existing texture, and unload frees it.
 */
package com.obvilor.happyjump.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texture2D {
    /**
     * OpenGL texture name from glGenTextures; -1 means none was generated, which unload checks
     * before deleting.
     */
    public int name = -1;
    /**
     * Pixel size of the decoded bitmap; the part-drawing methods divide pixel rectangles by these
     * to get 0..1 texture coordinates. The text constructor leaves them at 0.
     */
    public float textureWidth = 0;
    public float textureHeight = 0;
    /**
     * Size of the quad drawAtPoint draws at scale 1, and the bitmap size replaceString redraws at,
     * truncated to int there.
     */
    float width = 0;
    float height = 0;
    public float textureMatrixScale = 1;
    /**
     * Set by setIndices and passed as the element count to glDrawElements; 6 for the quad.
     */
    private int numOfIndices;

    private FloatBuffer mTextureBuffer = null;   // buffer holding the texture coordinates
    /**
     * Like mTextureBuffer, allocated on the first draw and overwritten by every later draw.
     */
    private FloatBuffer verticesBuffer = null;
    private ShortBuffer indicesBuffer = null;

    // two triangles forming a quad
    short indices[] = {0, 1, 2, 1, 3, 2};

    /**
     * Decodes the drawable resource, optionally reduces it to its alpha channel, and uploads it as
     * level 0 with linear filtering; gl is called directly, so a GL context must be current on the
     * calling thread.
     */
    public Texture2D(int resourceID, GL10 gl, Context context, boolean extractAlpha, boolean grayscale) {
        System.gc();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceID);
        if (extractAlpha) {
            Bitmap alphaBitmap = bitmap.extractAlpha();
            // extractAlpha returns a new bitmap, so the original is recycled at once to free its
            // pixels.
            bitmap.recycle();
            bitmap = alphaBitmap;
        }
        if (bitmap != null && bitmap.getConfig() != null) {
            Log.d("Texture", bitmap.getConfig().toString());
        }
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        name = textures[0];
        textureWidth = bitmap.getWidth();
        width = textureWidth;
        textureHeight = bitmap.getHeight();
        height = textureHeight;
        gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // GL keeps its own copy of the pixels, so the bitmap can be recycled right after upload.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }


    /**
     * Builds a text texture of exactly width by height pixels from getTextBitmap; a maxWidth above
     * 0 wraps the first line when color is false.
     */
    public Texture2D(GL10 gl, String firstLine, String secondLine, boolean color, int maxWidth, int width, int height) {
        Bitmap bitmap = getTextBitmap(firstLine, secondLine, color, maxWidth, width, height);
        this.width = width;
        this.height = height;

        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        name = textures[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
        // Minification uses nearest sampling and magnification linear, unlike the resource
        // constructor.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    protected void setTextureCoordinates(float[] textureCoords) {
        // Direct, native-ordered memory is used because GL reads the floats from it outside the
        // Java heap; 4 bytes per float.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        mTextureBuffer = byteBuffer.asFloatBuffer();
        mTextureBuffer.put(textureCoords);
        mTextureBuffer.position(0);
    }

    protected void setVertices(float verticesBox[]) {
        ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(verticesBox.length * 4);
        vertexByteBuffer.order(ByteOrder.nativeOrder());
        verticesBuffer = vertexByteBuffer.asFloatBuffer();
        verticesBuffer.put(verticesBox);
        verticesBuffer.position(0);

    }

    protected void setIndices(short[] indicesArray) {
        // 2 bytes per short, matching GL_UNSIGNED_SHORT in the draw calls.
        ByteBuffer indicesByteBuffer = ByteBuffer.allocateDirect(indicesArray.length * 2);
        indicesByteBuffer.order(ByteOrder.nativeOrder());
        indicesBuffer = indicesByteBuffer.asShortBuffer();
        indicesBuffer.put(indicesArray);
        indicesBuffer.position(0);
        numOfIndices = indicesArray.length;
    }

    /**
     * Draws the whole texture on a quad centered on point, sized width by height times scale.
     * Example: width 64, scale 0.5 and point.x 100 give x from 84 to 116.
     */
    public void drawAtPoint(GL10 gl, CGPoint point, float scale) {
        float minX = 0.0f;
        float maxX = 1.0f;
        float maxY = 1.0f;
        float minY = 0.0f;


        // Vertex order is LL, LR, UL, UR; lower corners take maxY because the bitmap's top row is
        // uploaded as t = 0, so the image appears upright.
        float texCoords[] = {
                minX, maxY,
                maxX, maxY,
                minX, minY,
                maxX, minY
        };
        float vertices[] = {
                (point.x - (width * scale) * 0.5f), (point.y - (height * scale) * 0.5f), 0.0f,     // LL
                (point.x + (width * scale) * 0.5f), (point.y - (height * scale) * 0.5f), 0.0f,     // LR
                (point.x - (width * scale) * 0.5f), (point.y + (height * scale) * 0.5f), 0.0f,     // UL
                (point.x + (width * scale) * 0.5f), (point.y + (height * scale) * 0.5f), 0.0f,     // UR
        };
        // Buffers are created once from the first call's arrays, 12 and 8 floats, and reused by
        // every draw method afterwards.
        if (mTextureBuffer == null) {
            setTextureCoordinates(texCoords);
        }
        if (verticesBuffer == null) {
            setVertices(vertices);
        }
        if (indicesBuffer == null) {
            setIndices(indices);
        }
        mTextureBuffer.position(0);
        verticesBuffer.position(0);
        // put advances the position, so each buffer is rewound again before GL is given it.
        verticesBuffer.put(vertices, 0, 12);
        mTextureBuffer.put(texCoords, 0, 8);
        mTextureBuffer.position(0);
        verticesBuffer.position(0);
        indicesBuffer.position(0);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
        // Indices 0,1,2 and 1,3,2 form the triangles LL-LR-UL and LR-UR-UL.
        gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
    }

    /**
     * Draws the pixel rectangle x, y, w, h of the texture with point as the quad's upper-left
     * corner, extending w*scale right and h*scale down.
     */
    public void drawPartAtPoint(GL10 gl, CGPoint point, CGPoint offset, float x, float y, float w, float h, float scale) {
        // Example: textureWidth 256, x 64 and w 32 give minX 0.25 and maxX 0.375.
        float minX = x / textureWidth;
        float maxX = (x + w) / textureWidth;
        float maxY = (y + h) / textureHeight;
        float minY = y / textureHeight;

        float texCoords[] = {
                minX, maxY,
                maxX, maxY,
                minX, minY,
                maxX, minY
        };
        float vertices[] = {
                (point.x), (point.y - (h * scale)), 0.0f,     // LL
                (point.x + (w * scale)), (point.y - (h * scale)), 0.0f,     // LR
                (point.x), (point.y), 0.0f,     // UL
                (point.x + (w * scale)), (point.y), 0.0f,     // UR
        };
        if (mTextureBuffer == null) {
            setTextureCoordinates(texCoords);
        }
        if (verticesBuffer == null) {
            setVertices(vertices);
        }
        if (indicesBuffer == null) {
            setIndices(indices);
        }
        mTextureBuffer.position(0);
        verticesBuffer.position(0);
        verticesBuffer.put(vertices, 0, 12);
        mTextureBuffer.put(texCoords, 0, 8);
        mTextureBuffer.position(0);
        verticesBuffer.position(0);
        indicesBuffer.position(0);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
    }


    /**
     * Maps the pixel rectangle texRect of the texture onto rect directly, with no scale or
     * centering; rect.origin is the lower-left corner.
     */
    public void drawRectInRect(GL10 gl, CGRect rect, CGRect texRect) {
        float minX = texRect.origin.x / textureWidth;
        float maxX = (texRect.origin.x + texRect.size.width) / textureWidth;
        float minY = texRect.origin.y / textureHeight;
        float maxY = (texRect.origin.y + texRect.size.height) / textureHeight;


        float texCoords[] = {
                minX, maxY,
                maxX, maxY,
                minX, minY,
                maxX, minY
        };
        float vertices[] = {
                (rect.origin.x), (rect.origin.y), 0.0f,     // LL
                (rect.origin.x + rect.size.width), (rect.origin.y), 0.0f,     // LR
                (rect.origin.x), (rect.origin.y + rect.size.height), 0.0f,     // UL
                (rect.origin.x + rect.size.width), (rect.origin.y + rect.size.height), 0.0f,     // UR
        };
        if (mTextureBuffer == null) {
            setTextureCoordinates(texCoords);
        }
        if (verticesBuffer == null) {
            setVertices(vertices);
        }
        if (indicesBuffer == null) {
            setIndices(indices);
        }
        mTextureBuffer.position(0);
        verticesBuffer.position(0);
        verticesBuffer.put(vertices, 0, 12);
        mTextureBuffer.put(texCoords, 0, 8);
        mTextureBuffer.position(0);
        verticesBuffer.position(0);
        indicesBuffer.position(0);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
    }


    /**
     * Same pixel-rectangle mapping as the other drawPartAtPoint, but the w by h quad, times scale,
     * is centered on point.
     */
    public void drawPartAtPoint(GL10 gl, CGPoint point, float x, float y, float w, float h, float scale) {
        float minX = x / textureWidth;
        float maxX = (x + w) / textureWidth;
        float maxY = (y + h) / textureHeight;
        float minY = y / textureHeight;

        float texCoords[] = {
                minX, maxY,
                maxX, maxY,
                minX, minY,
                maxX, minY
        };
        float vertices[] = {
                (point.x - (w * scale) * 0.5f), (point.y - (h * scale) * 0.5f), 0.0f,     // LL
                (point.x + (w * scale) * 0.5f), (point.y - (h * scale) * 0.5f), 0.0f,     // LR
                (point.x - (w * scale) * 0.5f), (point.y + (h * scale) * 0.5f), 0.0f,     // UL
                (point.x + (w * scale) * 0.5f), (point.y + (h * scale) * 0.5f), 0.0f,     // UR
        };
        if (mTextureBuffer == null) {
            setTextureCoordinates(texCoords);
        }
        if (verticesBuffer == null) {
            setVertices(vertices);
        }
        if (indicesBuffer == null) {
            setIndices(indices);
        }
        mTextureBuffer.position(0);
        verticesBuffer.position(0);
        verticesBuffer.put(vertices, 0, 12);
        mTextureBuffer.put(texCoords, 0, 8);
        mTextureBuffer.position(0);
        verticesBuffer.position(0);
        indicesBuffer.position(0);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
    }

    /**
     * Redraws the two lines into the existing texture in place; the new bitmap, sized from width
     * and height, must fit inside the texture, and name is left bound afterwards.
     */
    public void replaceString(GL10 gl, String firstLine, String secondLine, boolean color, int maxWidth) {
        Bitmap bitmap = getTextBitmap(firstLine, secondLine, color, maxWidth, (int) width, (int) height);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
        GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        bitmap.recycle();
    }

    /**
     * Draws the first line at size 14 and the second at size 20 into a transparent ARGB_8888
     * bitmap, white when color is false and yellow otherwise, with a black shadow.
     */
    public Bitmap getTextBitmap(String firstLine, String secondLine, boolean color, int maxWidth, int bitmapWidth, int bitmapHeight) {
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0x00000000);

        Canvas textCanvas = new Canvas(bitmap);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        if (!color) {
            textPaint.setColor(0xffffffff);
        } else {
            textPaint.setColor(Color.rgb(255, 220, 30));
        }

        int fontSize = 14;
        textPaint.setTextSize(fontSize);
        textPaint.setShadowLayer(0.75f, 1.2f, 1.2f, 0xff000000);
        Rect bounds = new Rect();
        textPaint.getTextBounds(firstLine, 0, firstLine.length(), bounds);
        // Centers the first line horizontally; example: bitmap width 128 and text 40 wide give
        // xPos 44.
        int xPos = (bitmap.getWidth() - bounds.width()) / 2;
        // The baseline sits below 60% of the height; example: height 64 and text 10 high give 38.4
        // + 10, truncated to 48.
        int yPos = (int) (bitmap.getHeight() * 0.6f + bounds.height());

        // White text with a positive maxWidth wraps via StaticLayout, left-aligned with 1.3 line
        // spacing, starting 20% of the height higher; in the example yPos drops by 12 to 36.
        if (!color && maxWidth > 0) {
            yPos = yPos - (int) (bitmap.getHeight() * 0.2f);
            StaticLayout l = new StaticLayout(firstLine, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0, false);
            // StaticLayout draws from the canvas origin, so the canvas is shifted to yPos and back
            // again, leaving the second line in untranslated coordinates.
            textCanvas.translate(0, yPos);
            l.draw(textCanvas);
            textCanvas.translate(0, -yPos);
        } else {
            textCanvas.drawText(firstLine, xPos, yPos, textPaint);
        }

        fontSize = 20;
        textPaint.setTextSize(fontSize);

        // Canvas y grows downward, so subtracting one line height at size 20 places the second
        // line above the first.
        yPos = yPos - (int) (textPaint.descent() - textPaint.ascent());
        textPaint.getTextBounds(secondLine, 0, secondLine.length(), bounds);
        xPos = (bitmap.getWidth() - bounds.width()) / 2;
        // The second line is centered only for colored text; white text starts at x 0.
        textCanvas.drawText(secondLine, color ? xPos : 0, yPos, textPaint);
        return bitmap;
    }

    /**
     * Deletes the GL texture if one was generated; name keeps its value afterwards.
     */
    public void unload(GL10 gl) {
        if (name > -1) {
            int[] textures = new int[1];
            textures[0] = name;
            gl.glDeleteTextures(1, textures, 0);
        }

    }
}
