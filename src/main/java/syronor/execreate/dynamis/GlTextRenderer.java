/*
 * Draws 2D graphics through the OpenGL ES 1.x fixed pipeline in a view space where y grows
 * downward; every draw negates y to fit the projection set by setupProjection. Bitmaps become
 * textures padded to power-of-two sizes. Sprites are either drawn one at a time by
 * drawTexturedRect, or batched by beginTextured, queueSprite or queueSpriteScaled, and flush, into
 * scratch arrays of up to 32 quads. Text is drawn by rasterizing each character with the Paint
 * into a 512x512 atlas bitmap, caching its cell by character, size and color, and queuing pen
 * positions; drawQueuedGlyphs later uploads the atlas and emits the queue through the same quad
 * batch. The flag and percentages set by setTint, setAdditiveBlend and resetBlend decide, draw by
 * draw, which blend function is used and whether blending stays on. beginFrame must run before
 * drawing each frame, and two direct float buffers are shared by every draw.
 */
package syronor.execreate.dynamis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/** OpenGL batching renderer: quads, text, sprites, and texture atlas management. */
public final class GlTextRenderer {

    // ── Renderer state ──
    boolean blendEnabled;
    /**
     * Brightness percentage from setTint, or 100 after setAdditiveBlend; drawColoredStrip
     * multiplies RGB by colorPercent / 100, but only while blendEnabled is true.
     */
    int colorPercent;
    /**
     * Alpha percentage, applied the same way to the alpha channel in drawColoredStrip.
     */
    int alphaPercent;
    /**
     * Set to 1 by setAdditiveBlend and -1 by setTint; drawRect and drawColoredStrip read it only
     * while blendEnabled is true, choosing (GL_SRC_ALPHA, GL_ONE) for 1 and (GL_SRC_ALPHA,
     * GL_ONE_MINUS_SRC_ALPHA) otherwise.
     */
    int blendMode;

    // ── OpenGL rendering state ──
    public GL10 gl;

    // ── Text rasterization state ──
    private Paint paint;
    /**
     * Applied to the paint by beginFrame each frame, so a size set through setTextSize lasts only
     * until the next beginFrame.
     */
    private int textSize;
    /**
     * Likewise reapplied by beginFrame, replacing any color set through setColor on the paint.
     */
    private int textColor;
    /**
     * CPU copy of atlasTexture that glyphs are rasterized into; drawQueuedGlyphs uploads it whole
     * whenever atlasDirty is set.
     */
    Bitmap atlasBitmap;
    Canvas atlasCanvas;

    // ── Quad rendering state ──
    private final float[] quadUnitCoords;
    private final float[] quadFlipCoords;
    /**
     * Current color as RGBA in the 0..1 range, filled by setColor and copied into every vertex of
     * drawRect and of diagonal drawLine.
     */
    private float[] colorRgba;
    private float[] quadVertexScratch; // 32 quads * 6 verts * 2
    private float[] unusedScratch;
    /**
     * Texture coordinates parallel to quadVertexScratch, with the same 12 floats per quad.
     */
    private float[] quadTexCoordScratch;
    /**
     * Up to four vertices of x, y, z, used by drawRect and drawLine.
     */
    private float[] rectVertices;
    /**
     * Four RGBA floats per vertex in rectVertices.
     */
    private float[] rectColors;
    /**
     * The four x, y vertices of the triangle strip built by drawTexturedRect, matched by
     * spriteTexCoords.
     */
    private float[] spriteVertices;
    private float[] spriteTexCoords;
    /**
     * Direct native-order buffer of 384 floats holding vertex positions for every draw.
     * putVertices always leaves it at position 0, so each draw writes from the start, and an array
     * longer than 384 floats overflows it.
     */
    FloatBuffer vertexBuffer;
    /**
     * Direct buffer of 512 floats holding both color arrays and texture coordinates. GL reads
     * client arrays at glDrawArrays, so neither buffer may be refilled between setting a pointer
     * and drawing.
     */
    FloatBuffer colorBuffer;
    /**
     * Quads pending in the scratch arrays; the base-index check in each queueing method keeps it
     * at 32 or below.
     */
    int quadCount;
    /**
     * Inset, in texels, applied to each UV edge of sprites and glyphs; beginFrame sets it to 0.
     */
    float texelPadding;

    // ── Text texture atlas (512x512) ──
    TextureHolder atlasTexture;
    /**
     * Set when a glyph is rasterized into atlasBitmap and cleared once drawQueuedGlyphs has
     * uploaded it.
     */
    boolean atlasDirty;
    /**
     * Maps a character plus style key to an Integer index into glyphRects; resetAtlas empties it.
     */
    HashMap glyphIndex;
    /**
     * Top-left corner of the next free atlas cell; resetAtlas sets both coordinates to 3, which
     * leaves a margin.
     */
    int cursorX;
    int cursorY;
    /**
     * Largest bottom edge (cursorY + cellHeight) of any cell since the last reset; it becomes the
     * new cursorY when a row wraps.
     */
    int rowHeight;
    /**
     * Number of cached glyphs; drawText resets the atlas at 200, the number of rows in glyphRects.
     */
    int glyphCount;
    /**
     * Atlas x, y, width and height of each cached glyph, excluding the 3-pixel padding of its
     * cell.
     */
    int[][] glyphRects;
    /**
     * Pending glyph draws as pen x, pen y and glyph index, up to 1000 rows.
     */
    int[][] glyphQueue;
    int queuedGlyphCount;
    final dynamisCanvas canvas;
    /**
     * A row of 512 zero pixels, used to clear atlasBitmap one row at a time; zero ARGB is fully
     * transparent.
     */
    int[] blankRow;

    /**
     * Issues GL calls through createTexture, so the GL context must be usable when this runs.
     */
    public GlTextRenderer(dynamisCanvas canvas, GL10 gl, Paint paint) {
        this.canvas = canvas;
        this.quadUnitCoords = new float[]{0, 0, 0, -1, 1, 0, 1, -1};
        this.quadFlipCoords = new float[]{0, 0, 0, 1, 1, 0, 1, 1};
        this.colorRgba = new float[]{0, 0, 0, 1};
        this.quadVertexScratch = new float[384];
        this.unusedScratch = new float[512];
        this.quadTexCoordScratch = new float[384];
        this.rectVertices = new float[12];
        this.rectColors = new float[16];
        this.spriteVertices = new float[8];
        this.spriteTexCoords = new float[8];
        this.glyphIndex = new HashMap();
        this.glyphRects = new int[200][4];
        this.glyphQueue = new int[1000][3];
        this.blankRow = new int[512];
        this.textSize = 12;
        this.textColor = Color.WHITE;
        this.gl = gl;
        this.paint = paint;
        this.atlasBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        this.atlasCanvas = new Canvas(this.atlasBitmap);
        // gl is assigned above because createTexture generates and uploads a texture; the 512x512
        // size needs no padding, so paddedWidth and paddedHeight are 512.
        this.atlasTexture = this.createTexture(this.atlasBitmap, (byte) 1);
        this.atlasDirty = false;
        // Clears the atlas bitmap; atlasDirty stays false, so the GL copy is not uploaded again
        // until a glyph is added.
        for (int row = 0; row < 512; row++) {
            this.atlasBitmap.setPixels(this.blankRow, 0, 512, 0, row, 512, 1);
        }
        this.resetAtlas();
        this.queuedGlyphCount = 0;
        // Sized to hold the full quad scratch array: 384 floats at 4 bytes each.
        ByteBuffer vertexBytes = ByteBuffer.allocateDirect(this.quadVertexScratch.length * 4);
        vertexBytes.order(ByteOrder.nativeOrder());
        this.vertexBuffer = vertexBytes.asFloatBuffer();
        // 2048 bytes hold 512 floats, enough for the 384 texture coordinates of a full quad batch
        // or 16 color floats of a rectangle.
        ByteBuffer colorBytes = ByteBuffer.allocateDirect(2048);
        colorBytes.order(ByteOrder.nativeOrder());
        this.colorBuffer = colorBytes.asFloatBuffer();
        dynamisCanvas.gameLib.shared_mem.put(3917, (byte) 0);
    }

    /**
     * Creates a width by height bitmap with the source's config (ARGB_8888 when it has none) and
     * draws the source unscaled at its top-left corner. If creation yields null, it retries once
     * after System.gc and a 300 ms sleep, and returns null if that also fails.
     */
    private static Bitmap padBitmap(Bitmap source, int width, int height) {
        Bitmap.Config config = source.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap padded = Bitmap.createBitmap(width, height, config);
        if (padded == null) {
            System.gc();
            try {
                Thread.sleep(300);
            } catch (Exception e) {
            }
            padded = Bitmap.createBitmap(width, height, config);
        }
        if (padded != null) {
            Canvas paddedCanvas = new Canvas(padded);
            // Bounds equal to the source size draw the bitmap 1:1 into the padded one.
            BitmapDrawable drawable = new BitmapDrawable(source);
            drawable.setBounds(0, 0, source.getWidth(), source.getHeight());
            drawable.draw(paddedCanvas);
        }
        return padded;
    }

    /**
     * Copies values into vertexBuffer starting at position 0, where the previous call left it,
     * then rewinds it so GL reads from the first float.
     */
    private FloatBuffer putVertices(float[] values) {
        this.vertexBuffer.put(values);
        this.vertexBuffer.position(0);
        return this.vertexBuffer;
    }

    /**
     * Format codes: 1 is RGBA 8888, 2 is RGBA 4444, 3 is RGB 565 and 4 is ALPHA 8; any other code
     * returns null.
     */
    private TextureHolder createTexture(Bitmap bitmap, byte format) {
        int[] textureIds = new int[1];
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Texture dimensions are rounded up to powers of two, at least 32
        int potWidth = 32;
        while (width > potWidth) {
            potWidth *= 2;
        }
        int potHeight = 32;
        while (height > potHeight) {
            potHeight *= 2;
        }
        Bitmap padded = GlTextRenderer.padBitmap(bitmap, potWidth, potHeight);
        TextureHolder texture = null;
        if (padded != null) {
            // The pixel buffer must match the padded bitmap's storage for copyPixelsToBuffer, so
            // loadTexture chooses the code from the bitmap config: 2 bytes for 4444 and 565, 1
            // byte for alpha.
            int bytesPerPixel = 4;
            switch (format) {
                case 2:
                case 3:
                    bytesPerPixel = 2;
                    break;
                case 4:
                    bytesPerPixel = 1;
                    break;
            }
            // For a 100x20 bitmap in format 1, this is 4 * 128 * 32 = 16384 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(bytesPerPixel * (potWidth * potHeight));
            pixels.order(ByteOrder.BIG_ENDIAN);
            padded.copyPixelsToBuffer(pixels);
            pixels.position(0);
            this.gl.glGenTextures(1, textureIds, 0);
            this.gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
            switch (format) {
                case 1:
                    this.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, padded.getWidth(), padded.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
                    break;
                case 2:
                    this.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, padded.getWidth(), padded.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_SHORT_4_4_4_4, pixels);
                    break;
                case 3:
                    this.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, padded.getWidth(), padded.getHeight(), 0, GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5, pixels);
                    break;
                case 4:
                    this.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_ALPHA, padded.getWidth(), padded.getHeight(), 0, GL10.GL_ALPHA, GL10.GL_UNSIGNED_BYTE, pixels);
                    break;
                default:
                    return null;
            }
            // Linear filtering in both directions; no mipmaps are built, so the minification
            // filter must stay a non-mipmap one or the texture would be incomplete.
            this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            texture = new TextureHolder(this.canvas, this.gl);
            texture.textureId = textureIds[0];
            texture.texWidth = bitmap.getWidth();
            texture.texHeight = bitmap.getHeight();
            // Every UV calculation divides by the padded power-of-two size. texWidth and texHeight
            // keep the source size. A 100x20 bitmap pads to 128 and 32, so source x 50 maps to u
            // 50/128 = 0.390625.
            texture.paddedWidth = potWidth;
            texture.paddedHeight = potHeight;
            if (padded != bitmap) {
                padded.recycle();
            }
        }
        return texture;
    }

    /**
     * Draws one textured quad at once, outside the batch: the source rectangle is in texels, the
     * destination is in view pixels with y downward, angle is in degrees, and a nonzero flip
     * mirrors it horizontally. The matrix push and pop keep the rotation from affecting later
     * draws.
     */
    private void drawTexturedRect(TextureHolder texture, float x, float y, float width, float height, float srcX, float srcY, float srcWidth, float srcHeight, float angle, byte flip) {
        this.gl.glPushMatrix();
        // Rotation turns about the quad's center: translate there in GL space, with y negated,
        // rotate by 360 - angle, then rebuild the vertices around the origin. For width 40 and
        // height 20, x becomes -20 and y -10, so x spans -20..20 and GL y spans 10..-10.
        if (angle != 0) {
            this.gl.glTranslatef((width / 2) + x, -y + (-height / 2), 0);
            this.gl.glRotatef(360 - angle, 0, 0, 1);
            x = -width / 2;
            y = -height / 2;
        }
        // Strip order is top-left, bottom-left, top-right, bottom-right, which is counterclockwise
        // with y up, so the back-face culling from beginFrame keeps it.
        this.spriteVertices[0] = x;
        this.spriteVertices[2] = x;
        this.spriteVertices[5] = this.spriteVertices[1] = -y;
        this.spriteVertices[7] = this.spriteVertices[3] = -(y + height);
        this.spriteVertices[6] = this.spriteVertices[4] = x + width;
        // For srcX 16, srcWidth 32, paddedWidth 64 and padding 0, u runs from 0.25 to 0.75.
        if (flip == 0) {
            this.spriteTexCoords[2] = this.spriteTexCoords[0] = (this.texelPadding + srcX) / texture.paddedWidth;
            this.spriteTexCoords[5] = this.spriteTexCoords[1] = (this.texelPadding + srcY) / texture.paddedHeight;
            this.spriteTexCoords[7] = this.spriteTexCoords[3] = (srcY + srcHeight - this.texelPadding) / texture.paddedHeight;
            this.spriteTexCoords[6] = this.spriteTexCoords[4] = (srcX + srcWidth - this.texelPadding) / texture.paddedWidth;
        } else {
            this.spriteTexCoords[2] = this.spriteTexCoords[0] = (srcX + srcWidth - this.texelPadding) / texture.paddedWidth;
            this.spriteTexCoords[5] = this.spriteTexCoords[1] = (this.texelPadding + srcY) / texture.paddedHeight;
            this.spriteTexCoords[7] = this.spriteTexCoords[3] = (srcY + srcHeight - this.texelPadding) / texture.paddedHeight;
            this.spriteTexCoords[6] = this.spriteTexCoords[4] = (this.texelPadding + srcX) / texture.paddedWidth;
        }
        // Texture coordinates on and color array off, so the current glColor4f, such as a tint,
        // modulates the texels.
        this.disableClientArrays();
        this.gl.glEnable(GL10.GL_BLEND);
        this.gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
        this.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        this.gl.glEnable(GL10.GL_TEXTURE_2D);
        this.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        this.gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.putVertices(this.spriteVertices));
        // Texture coordinates travel through colorBuffer via putColors.
        this.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.putColors(this.spriteTexCoords));
        this.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        // Blending was forced on for this draw and is turned off again only when no tint is
        // active.
        if (!this.blendEnabled) {
            this.gl.glDisable(GL10.GL_BLEND);
        }
        this.gl.glPopMatrix();
    }

    /**
     * Same as putVertices, for colorBuffer.
     */
    private FloatBuffer putColors(float[] values) {
        this.colorBuffer.put(values);
        this.colorBuffer.position(0);
        return this.colorBuffer;
    }

    /**
     * Draws pending quads as GL_TRIANGLES with the texture and state set by beginTextured. The
     * whole 384-float arrays are copied, but only quadCount * 6 vertices are drawn; 5 quads give
     * 30 vertices.
     */
    private void flushQuads() {
        if (this.quadCount > 0) {
            this.gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.putVertices(this.quadVertexScratch));
            this.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.putColors(this.quadTexCoordScratch));
            this.gl.glDrawArrays(GL10.GL_TRIANGLES, 0, this.quadCount * 6);
            this.quadCount = 0;
        }
    }

    /**
     * GL_VERTEX_ARRAY is left on; beginFrame enables it and every draw depends on it.
     */
    private void disableClientArrays() {
        this.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        this.gl.glDisable(GL10.GL_TEXTURE_2D);
        this.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    /**
     * Leaves atlasBitmap and glyphQueue untouched; drawText draws the queue before calling this
     * and clears the bitmap after.
     */
    private void resetAtlas() {
        this.glyphIndex.clear();
        this.glyphCount = 0;
        this.cursorX = 3;
        this.cursorY = 3;
        this.rowHeight = 0;
    }

    /**
     * Null gives 0; the width is truncated, while drawText rounds each character's advance.
     */
    public final int measureText(String text) {
        return text != null ? (int) this.paint.measureText(text) : 0;
    }

    /**
     * Decodes the first length bytes and returns null if they don't decode. The bitmap config
     * picks the format code so the pixel buffer size matches; a null or unrecognized config uses
     * format 1. The decoded bitmap is recycled after upload.
     */
    public final TextureHolder loadTexture(byte[] data, int length) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
        TextureHolder texture;
        if (bitmap == null) {
            texture = null;
        } else {
            int format = 1;
            Bitmap.Config config = bitmap.getConfig();
            if (config != null) {
                if (config.equals(Bitmap.Config.ARGB_4444)) {
                    format = 2;
                } else if (config.equals(Bitmap.Config.RGB_565)) {
                    format = 3;
                } else if (config.equals(Bitmap.Config.ALPHA_8)) {
                    format = 4;
                }
            }
            texture = this.createTexture(bitmap, (byte) format);
            bitmap.recycle();
        }
        return texture;
    }

    /**
     * Ortho y runs from -scaledHeight to 0, and draws negate y, so view y 0 is the top edge. A
     * nonzero rotation swaps both left with right and bottom with top, turning the image 180
     * degrees.
     */
    final void setupProjection() {
        this.gl.glMatrixMode(GL10.GL_PROJECTION);
        this.gl.glLoadIdentity();
        if (this.canvas.rotation == 0) {
            this.gl.glOrthof(0, this.canvas.scaledViewWidth, -this.canvas.scaledHeight, 0, 1, -1);
        } else {
            this.gl.glOrthof(this.canvas.scaledViewWidth, 0, 0, -this.canvas.scaledHeight, 1, -1);
        }
        this.gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    /**
     * Diagonal lines are a two-vertex GL_LINE_STRIP in colorRgba; axis-aligned ones become
     * one-pixel rectangles that include both endpoints, so (5,2) to (5,7) gives drawRect(5, 2, 1,
     * 6).
     */
    public final void drawLine(float x1, float y1, float x2, float y2) {
        if (y1 != y2) {
            if (x1 != x2) {
                this.rectVertices[0] = x1;
                this.rectVertices[1] = -y1;
                this.rectVertices[2] = 0;
                this.rectVertices[3] = x2;
                this.rectVertices[4] = -y2;
                this.rectVertices[5] = 0;
                for (int vertex = 0; vertex < 2; vertex++) {
                    this.rectColors[vertex * 4] = this.colorRgba[0];
                    this.rectColors[vertex * 4 + 1] = this.colorRgba[1];
                    this.rectColors[vertex * 4 + 2] = this.colorRgba[2];
                    this.rectColors[vertex * 4 + 3] = this.colorRgba[3];
                }
                this.disableClientArrays();
                this.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                this.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.putVertices(this.rectVertices));
                this.gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.putColors(this.rectColors));
                this.gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);
                return;
            }
        }
        // Horizontal and vertical lines are drawn as one-pixel rectangles
        if (y1 != y2) {
            if (y1 < y2) {
                this.drawRect(x1, y1, 1, (y2 - y1) + 1);
                return;
            }
            this.drawRect(x1, y2, 1, (y1 - y2) + 1);
            return;
        }
        // Equal endpoints also reach this point and draw a single pixel through drawRect(x2, y1,
        // 1, 1).
        if (x1 < x2) {
            this.drawRect(x1, y1, (x2 - x1) + 1, 1);
            return;
        }
        this.drawRect(x2, y1, (x1 - x2) + 1, 1);
    }

    /**
     * Changes only the paint, which is also part of the glyph cache key; the textSize field is
     * untouched, so beginFrame restores size 12 next frame.
     */
    public final void setTextSize(int size) {
        this.paint.setTextSize(size);
    }

    /**
     * Sets per-frame state and must precede the frame's draws; glClearColor only chooses the color
     * and clears nothing.
     */
    public final void beginFrame(int width, int height) {
        this.gl.glViewport(0, 0, width, height);
        this.setupProjection();
        this.gl.glClearColor(0, 0, 0, 1);
        this.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Default function for untinted draws, restored by resetBlend, drawColoredStrip and
        // drawRegion after they change it.
        this.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        this.gl.glColor4f(1, 1, 1, 1);
        this.blendEnabled = false;
        this.gl.glEnable(GL10.GL_POINT_SMOOTH);
        this.gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, new float[]{0.1f, 0.1f, 0.1f, 1}, 0);
        this.gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, new float[]{0.5f, 0.5f, 0.5f, 1}, 0);
        this.gl.glDisable(GL10.GL_LIGHTING);
        this.gl.glEnable(GL10.GL_CULL_FACE);
        this.gl.glCullFace(GL10.GL_BACK);
        // Depth writes are off, so 2D draws layer in call order.
        this.gl.glDepthMask(false);
        this.texelPadding = 0;
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(this.textSize);
        this.paint.setColor(this.textColor);
    }

    /**
     * count is the number of floats in vertices, two per vertex, so count 8 draws 4 vertices;
     * colors holds four floats per vertex. Only the first vertex's alpha decides whether blending
     * starts. vertices may hold at most 384 floats and colors at most 512.
     */
    public final void drawColoredStrip(int count, float[] vertices, float[] colors) {
        this.disableClientArrays();
        if (colors[3] != 1.0f || this.blendEnabled) {
            this.gl.glEnable(GL10.GL_BLEND);
            if (this.blendEnabled) {
                switch (this.blendMode) {
                    case 1:
                        this.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                        break;
                    default:
                        this.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                        break;
                }
            } else {
                this.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            }
        }
        if (this.blendEnabled) {
            // Apply the current tint to every vertex color
            for (int vertex = 0; vertex < colors.length / 4; vertex++) {
                colors[vertex * 4] = colors[vertex * 4] * this.colorPercent / 100.0f;
                colors[vertex * 4 + 1] = colors[vertex * 4 + 1] * this.colorPercent / 100.0f;
                colors[vertex * 4 + 2] = colors[vertex * 4 + 2] * this.colorPercent / 100.0f;
                colors[vertex * 4 + 3] = colors[vertex * 4 + 3] * this.alphaPercent / 100.0f;
            }
        }
        this.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        this.gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.putVertices(vertices));
        this.gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.putColors(colors));
        this.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, count / 2);
        // Without a tint, blending is turned off and the default function restored, so this call's
        // settings don't carry into later draws.
        if (!this.blendEnabled) {
            this.gl.glDisable(GL10.GL_BLEND);
            this.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    /**
     * Only queues glyphs; they appear when drawQueuedGlyphs runs. The pen starts at x and y plus
     * the ints read from shared_mem at offsets 1584 and 1588, y marks the top of the text cell,
     * and text must not be null.
     */
    public final void drawText(String text, int x, int y) {
        int penX = x + dynamisCanvas.gameLib.shared_mem.getInt(1584);
        int penY = y + dynamisCanvas.gameLib.shared_mem.getInt(1588);
        Paint textPaint = this.paint;
        int color = this.paint.getColor();
        for (int index = 0; index < text.length(); index++) {
            String character = text.substring(index, index + 1);
            // The key ties a cache entry to size and color: "A" at size 12 in white (-1) gives
            // "AS12C-1BC-1", and a change of either rasterizes a new glyph.
            String style = "S" + (int) textPaint.getTextSize() + "C" + color + "BC-1";
            int glyph;
            if (this.glyphIndex.containsKey(character + style)) {
                glyph = (Integer) this.glyphIndex.get(character + style);
            } else {
                // Each cell adds 3 pixels of padding after rounding: an advance of 6.4 gives (int)
                // 9.9 = 9, and a stored glyph width of 6.
                int cellWidth = (int) (textPaint.measureText(character) + 0.5f + 3);
                int cellHeight = (int) (-textPaint.ascent() + textPaint.descent() + 0.5f + 3);
                // The limit 509 keeps a 3-pixel margin in the 512-wide atlas; a wrapped row starts
                // below the lowest cell so far.
                if (this.cursorX + cellWidth > 509) {
                    this.cursorX = 3;
                    this.cursorY = this.rowHeight;
                }
                // Atlas full: draw what is queued and start a fresh atlas
                if (this.cursorY + cellHeight > 509 || this.glyphCount >= 200 || this.queuedGlyphCount >= 1000) {
                    // Queued entries point into glyphRects and atlas pixels that are about to be
                    // reused, so they are drawn first. After the reset the cursor is back at (3,3)
                    // and this glyph is the first in the new atlas.
                    this.drawQueuedGlyphs();
                    this.resetAtlas();
                    for (int row = 0; row < 512; row++) {
                        this.atlasBitmap.setPixels(this.blankRow, 0, 512, 0, row, 512, 1);
                    }
                }
                textPaint.setAntiAlias(true);
                textPaint.setStyle(Paint.Style.FILL);
                // The baseline sits ascent pixels below cursorY, so the cell's top is the font's
                // ascent line.
                this.atlasCanvas.drawText(character, this.cursorX, this.cursorY + (int) -textPaint.ascent(), textPaint);
                // Leaves the paint's anti-aliasing off after rasterizing.
                textPaint.setAntiAlias(false);
                this.glyphIndex.put(character + style, this.glyphCount);
                this.glyphRects[this.glyphCount][0] = this.cursorX;
                this.glyphRects[this.glyphCount][1] = this.cursorY;
                this.glyphRects[this.glyphCount][2] = cellWidth - 3;
                this.glyphRects[this.glyphCount][3] = cellHeight - 3;
                glyph = this.glyphCount;
                this.cursorX += cellWidth;
                if (this.cursorY + cellHeight > this.rowHeight) {
                    this.rowHeight = this.cursorY + cellHeight;
                }
                this.glyphCount++;
                this.atlasDirty = true;
            }
            // A full queue is drawn first, whether or not the glyph was already cached.
            if (this.queuedGlyphCount >= 1000) {
                this.drawQueuedGlyphs();
            }
            this.glyphQueue[this.queuedGlyphCount][0] = penX;
            this.glyphQueue[this.queuedGlyphCount][1] = penY;
            this.glyphQueue[this.queuedGlyphCount][2] = glyph;
            this.queuedGlyphCount++;
            // The pen moves by the rounded advance without padding, so atlas cells have gaps while
            // on-screen spacing follows the font.
            penX += (int) (textPaint.measureText(character) + 0.5f);
        }
    }

    /**
     * Prepares state for queueSprite and queueSpriteScaled; zeroing quadCount discards any quads
     * not yet flushed, so the previous batch must be flushed first. The texture bound here is what
     * flushQuads draws.
     */
    public final void beginTextured(TextureHolder texture) {
        this.quadCount = 0;
        this.disableClientArrays();
        this.gl.glEnable(GL10.GL_BLEND);
        this.gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
        this.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        this.gl.glEnable(GL10.GL_TEXTURE_2D);
        this.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    /**
     * Stretches the source rectangle (0, 0, srcWidth, srcHeight) to width by height, with no
     * rotation or flip.
     */
    public final void drawTexture(TextureHolder texture, float x, float y, float width, float height, float srcWidth, float srcHeight) {
        this.drawTexturedRect(texture, x, y, width, height, 0, 0, srcWidth, srcHeight, 0, (byte) 0);
    }

    /**
     * Adds a size by size quad whose texels map 1:1. The texture argument supplies only the padded
     * sizes for the UVs, and pixels come from the texture bound by beginTextured, so the two must
     * match. Each quad is two triangles: (L,T),(L,B),(R,T) and (R,B),(R,T),(L,B).
     */
    public final void queueSprite(TextureHolder texture, int x, int y, int srcX, int srcY, int size) {
        float left = x;
        float top = -y;
        float u = srcX;
        float v = srcY;
        float extent = size;
        int base = this.quadCount * 12;
        // With 31 quads queued, base is 372 and the 32nd quad still fits in 384 floats; with 32
        // queued, base is 384, so the batch is drawn and this quad starts a new one.
        if (base > 372) {
            this.flushQuads();
            base = 0;
        }
        this.quadCount++;
        this.quadVertexScratch[base + 10] = this.quadVertexScratch[base + 2] = this.quadVertexScratch[base] = left;
        this.quadVertexScratch[base + 8] = this.quadVertexScratch[base + 6] = this.quadVertexScratch[base + 4] = left + extent;
        this.quadVertexScratch[base + 9] = this.quadVertexScratch[base + 5] = this.quadVertexScratch[base + 1] = top;
        this.quadVertexScratch[base + 11] = this.quadVertexScratch[base + 7] = this.quadVertexScratch[base + 3] = top - extent;
        this.quadTexCoordScratch[base + 10] = this.quadTexCoordScratch[base + 2] = this.quadTexCoordScratch[base] = (this.texelPadding + u) / texture.paddedWidth;
        this.quadTexCoordScratch[base + 9] = this.quadTexCoordScratch[base + 5] = this.quadTexCoordScratch[base + 1] = (this.texelPadding + v) / texture.paddedHeight;
        this.quadTexCoordScratch[base + 11] = this.quadTexCoordScratch[base + 7] = this.quadTexCoordScratch[base + 3] = (v + extent - this.texelPadding) / texture.paddedHeight;
        this.quadTexCoordScratch[base + 8] = this.quadTexCoordScratch[base + 6] = this.quadTexCoordScratch[base + 4] = (u + extent - this.texelPadding) / texture.paddedWidth;
    }

    /**
     * Same as queueSprite with a separate width and height; the source rectangle uses those same
     * sizes, so texels still map 1:1.
     */
    public final void queueSpriteScaled(TextureHolder texture, int x, int y, int srcX, int srcY, int width, int height) {
        float left = x;
        float top = -y;
        float u = srcX;
        float v = srcY;
        float quadWidth = width;
        float quadHeight = height;
        int base = this.quadCount * 12;
        if (base > 372) {
            this.flushQuads();
            base = 0;
        }
        this.quadCount++;
        this.quadVertexScratch[base + 10] = this.quadVertexScratch[base + 2] = this.quadVertexScratch[base] = left;
        this.quadVertexScratch[base + 8] = this.quadVertexScratch[base + 6] = this.quadVertexScratch[base + 4] = left + quadWidth;
        this.quadVertexScratch[base + 9] = this.quadVertexScratch[base + 5] = this.quadVertexScratch[base + 1] = top;
        this.quadVertexScratch[base + 11] = this.quadVertexScratch[base + 7] = this.quadVertexScratch[base + 3] = top - quadHeight;
        this.quadTexCoordScratch[base + 10] = this.quadTexCoordScratch[base + 2] = this.quadTexCoordScratch[base] = (this.texelPadding + u) / texture.paddedWidth;
        this.quadTexCoordScratch[base + 9] = this.quadTexCoordScratch[base + 5] = this.quadTexCoordScratch[base + 1] = (this.texelPadding + v) / texture.paddedHeight;
        this.quadTexCoordScratch[base + 11] = this.quadTexCoordScratch[base + 7] = this.quadTexCoordScratch[base + 3] = (v + quadHeight - this.texelPadding) / texture.paddedHeight;
        this.quadTexCoordScratch[base + 8] = this.quadTexCoordScratch[base + 6] = this.quadTexCoordScratch[base + 4] = (u + quadWidth - this.texelPadding) / texture.paddedWidth;
    }

    /**
     * scaleX and scaleY are percentages, where 100 is the source size; they are doubled when the
     * shared_mem int at offset 1628 is nonzero. region is either {-1, ...} for the whole texture
     * or {srcX, srcY, width, height}. Sizes use integer arithmetic, so width 25 at scale 150 gives
     * 37.
     */
    public final void drawRegion(TextureHolder texture, CanvasState state, int[] region, int scaleX, int scaleY, int rotation, int anchor, byte flip) {
        if (dynamisCanvas.gameLib.shared_mem.getInt(1628) != 0) {
            scaleX *= 2;
            scaleY *= 2;
        }
        int x;
        int y;
        int srcWidth;
        int srcHeight;
        // A missing state or texture skips the draw
        try {
            x = state.x;
            y = state.y;
            srcWidth = texture.texWidth;
            srcHeight = texture.texHeight;
        } catch (Exception e) {
            return;
        }
        int srcY;
        int srcX;
        int width;
        int height;
        // The whole-texture case uses texWidth and texHeight, the unpadded source size.
        if (region[0] == -1) {
            srcY = 0;
            srcX = 0;
            width = srcWidth;
            height = srcHeight;
        } else {
            srcX = region[0];
            srcY = region[1];
            srcWidth = region[2];
            srcHeight = region[3];
            width = srcWidth;
            height = srcHeight;
        }
        // Anchor bits shift the position by the full or half scaled size
        if (anchor != 0) {
            // The two bit groups (0x400/0x80/0x40 with 0x800/0x200/0x100, and 0x10/2/1 with
            // 0x20/8/4) are tested separately, so bits from both shift twice. For width 40 at
            // scale 100: 0x400 subtracts 20, 0x40 subtracts 40, and 0x40 together with 0x80
            // subtracts nothing.
            if ((anchor & 0x400) != 0) {
                x -= width * scaleX / 100 / 2;
            } else if ((anchor & 0x80) == 0 && (anchor & 0x40) != 0) {
                x -= width * scaleX / 100;
            }
            if ((anchor & 0x800) != 0) {
                y -= height * scaleY / 100 / 2;
            } else if ((anchor & 0x200) == 0 && (anchor & 0x100) != 0) {
                y -= height * scaleY / 100;
            }
            if ((anchor & 0x10) != 0) {
                x -= width * scaleX / 100 / 2;
            } else if ((anchor & 2) == 0 && (anchor & 1) != 0) {
                x -= width * scaleX / 100;
            }
            if ((anchor & 0x20) != 0) {
                y -= height * scaleY / 100 / 2;
            } else if ((anchor & 8) == 0 && (anchor & 4) != 0) {
                y -= height * scaleY / 100;
            }
        }
        // Bit 0x1000 switches this one draw to the (GL_SRC_ALPHA, GL_ONE) blend function and
        // restores the default (GL_ONE, GL_ONE_MINUS_SRC_ALPHA) afterwards. While a tint is active,
        // the tint's function is kept instead.
        if (!this.blendEnabled && (anchor & 0x1000) != 0) {
            this.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        }
        this.drawTexturedRect(texture, x, y, srcWidth * scaleX / 100, srcHeight * scaleY / 100, srcX, srcY, srcWidth, srcHeight, rotation, flip);
        if (!this.blendEnabled && (anchor & 0x1000) != 0) {
            this.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    /**
     * Paint ascent is negative, so descent - ascent is the full line height, truncated here but
     * rounded in drawText's cells.
     */
    public final int getTextHeight() {
        return (int) (this.paint.descent() - this.paint.ascent());
    }

    /**
     * Fills a four-vertex strip in colorRgba. With a tint it enables blending and picks the
     * function from blendMode, and blending stays on afterwards; without one, the blend state is
     * left as it is. The color array replaces glColor4f, so tint brightness doesn't affect
     * rectangles.
     */
    public final void drawRect(float x, float y, float width, float height) {
        if (this.blendEnabled) {
            this.gl.glEnable(GL10.GL_BLEND);
            switch (this.blendMode) {
                case 1:
                    this.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                    break;
                default:
                    this.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    break;
            }
        }
        this.rectVertices[0] = x;
        this.rectVertices[1] = -y;
        this.rectVertices[2] = 0;
        this.rectVertices[3] = x;
        this.rectVertices[4] = -y - height;
        this.rectVertices[5] = 0;
        this.rectVertices[6] = x + width;
        this.rectVertices[7] = -y;
        this.rectVertices[8] = 0;
        this.rectVertices[9] = x + width;
        this.rectVertices[10] = -y - height;
        this.rectVertices[11] = 0;
        for (int vertex = 0; vertex < 4; vertex++) {
            this.rectColors[vertex * 4] = this.colorRgba[0];
            this.rectColors[vertex * 4 + 1] = this.colorRgba[1];
            this.rectColors[vertex * 4 + 2] = this.colorRgba[2];
            this.rectColors[vertex * 4 + 3] = this.colorRgba[3];
        }
        this.disableClientArrays();
        this.gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        this.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.putVertices(this.rectVertices));
        this.gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.putColors(this.rectColors));
        this.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * 0x80FF0000 gives (1, 0, 0, 128/255, about 0.502). The paint color changes too, and with it
     * the glyph cache key.
     */
    public final void setColor(int argb) {
        this.colorRgba[0] = ((argb >> 16) & 255) / 255.0f;
        this.colorRgba[1] = ((argb >> 8) & 255) / 255.0f;
        this.colorRgba[2] = (argb & 255) / 255.0f;
        this.colorRgba[3] = ((argb >> 24) & 255) / 255.0f;
        this.paint.setColor(argb);
    }

    /**
     * alpha and brightness are percentages, with 100 meaning unchanged. blendMode -1 makes
     * drawRect and drawColoredStrip use (GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA).
     */
    public final void setTint(int alpha, int brightness) {
        // Under the default modulate texture environment, glColor4f scales textured draws, so
        // setTint(50, 100) halves their alpha. While blendEnabled is true, draws keep blending on
        // until resetBlend.
        this.blendEnabled = true;
        this.alphaPercent = alpha;
        this.colorPercent = brightness;
        this.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        this.gl.glColor4f(brightness / 100.0f, brightness / 100.0f, brightness / 100.0f, alpha / 100.0f);
        this.blendMode = -1;
    }

    public final void setBlack() {
        this.setColor(Color.BLACK);
    }

    public final void setScissor(int width, int height) {
        this.gl.glEnable(GL10.GL_SCISSOR_TEST);
        // The GL scissor origin is the bottom-left corner, so the box starts at viewHeight -
        // height to keep it at the top of the view. Scissoring stays enabled after this call.
        this.gl.glScissor(0, this.canvas.viewHeight - height, width, height);
    }

    /**
     * Ends a batch begun by beginTextured; blending stays on while a tint is active.
     */
    public final void flush() {
        this.flushQuads();
        if (!this.blendEnabled) {
            this.gl.glDisable(GL10.GL_BLEND);
        }
    }

    /**
     * Restores the default (GL_ONE, GL_ONE_MINUS_SRC_ALPHA) function set in beginFrame and a white
     * color.
     */
    public final void resetBlend() {
        this.blendEnabled = false;
        this.gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        this.gl.glColor4f(1, 1, 1, 1);
    }

    /**
     * blendMode 1 makes drawRect and drawColoredStrip switch to (GL_SRC_ALPHA, GL_ONE). The
     * function set here applies to all other draws.
     */
    public final void setAdditiveBlend() {
        this.blendEnabled = true;
        this.alphaPercent = 100;
        this.colorPercent = 100;
        this.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        this.gl.glColor4f(1, 1, 1, 1);
        this.blendMode = 1;
    }

    /**
     * When dirty, uploads the whole atlas bitmap into the 512x512 texture, then batches each
     * queued glyph as a quad. Because this calls beginTextured, pending sprite quads are dropped
     * and the atlas remains bound, so beginTextured must be called again before queueing more
     * sprites.
     */
    public final void drawQueuedGlyphs() {
        if (this.atlasDirty) {
            this.gl.glBindTexture(GL10.GL_TEXTURE_2D, this.atlasTexture.textureId);
            GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, this.atlasBitmap);
            this.atlasDirty = false;
        }
        this.beginTextured(this.atlasTexture);
        for (int index = 0; index < this.queuedGlyphCount; index++) {
            int glyph = this.glyphQueue[index][2];
            TextureHolder atlas = this.atlasTexture;
            float x = this.glyphQueue[index][0];
            float y = this.glyphQueue[index][1];
            float width = this.glyphRects[glyph][2];
            float height = this.glyphRects[glyph][3];
            float u = this.glyphRects[glyph][0];
            float v = this.glyphRects[glyph][1];
            float srcWidth = this.glyphRects[glyph][2];
            float srcHeight = this.glyphRects[glyph][3];
            // Applies the same 32-quad limit as queueSprite.
            if (this.quadCount * 12 > 372) {
                this.flushQuads();
            }
            int base = this.quadCount * 12;
            // Uses the two-triangle layout of queueSprite; the destination size equals the glyph
            // rectangle, so glyphs are drawn 1:1.
            this.quadVertexScratch[base] = x;
            this.quadVertexScratch[base + 1] = -y;
            this.quadVertexScratch[base + 2] = x;
            this.quadVertexScratch[base + 3] = -(y + height);
            this.quadVertexScratch[base + 4] = x + width;
            this.quadVertexScratch[base + 5] = -y;
            this.quadVertexScratch[base + 6] = x + width;
            this.quadVertexScratch[base + 7] = -(y + height);
            this.quadVertexScratch[base + 8] = width + x;
            this.quadVertexScratch[base + 9] = -y;
            this.quadVertexScratch[base + 10] = x;
            this.quadVertexScratch[base + 11] = -(y + height);
            this.quadTexCoordScratch[base] = (this.texelPadding + u) / atlas.paddedWidth;
            this.quadTexCoordScratch[base + 1] = (this.texelPadding + v) / atlas.paddedHeight;
            this.quadTexCoordScratch[base + 2] = (this.texelPadding + u) / atlas.paddedWidth;
            this.quadTexCoordScratch[base + 3] = (v + srcHeight - this.texelPadding) / atlas.paddedHeight;
            this.quadTexCoordScratch[base + 4] = (u + srcWidth - this.texelPadding) / atlas.paddedWidth;
            this.quadTexCoordScratch[base + 5] = (this.texelPadding + v) / atlas.paddedHeight;
            this.quadTexCoordScratch[base + 6] = (u + srcWidth - this.texelPadding) / atlas.paddedWidth;
            this.quadTexCoordScratch[base + 7] = (v + srcHeight - this.texelPadding) / atlas.paddedHeight;
            this.quadTexCoordScratch[base + 8] = (u + srcWidth - this.texelPadding) / atlas.paddedWidth;
            this.quadTexCoordScratch[base + 9] = (this.texelPadding + v) / atlas.paddedHeight;
            this.quadTexCoordScratch[base + 10] = (this.texelPadding + u) / atlas.paddedWidth;
            this.quadTexCoordScratch[base + 11] = (srcHeight + v - this.texelPadding) / atlas.paddedHeight;
            this.quadCount++;
        }
        this.flush();
        // Only the queue is emptied; cached glyphs and atlas pixels stay for later text.
        this.queuedGlyphCount = 0;
    }
}
