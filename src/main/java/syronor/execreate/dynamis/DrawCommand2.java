/*
 * Carries one draw request tied to a canvas: source and destination rectangles, origin, pivot,
 * rotation, flip, tint and blend settings, plus a pixel array. Every numeric setting is stored as
 * a short, so the constructor narrows each int argument. All fields except the canvas stay mutable
 * after construction.
 */
package syronor.execreate.dynamis;

final class DrawCommand2 {
    final dynamisCanvas canvas;
    short srcX;
    short srcY;
    short srcWidth;
    short srcHeight;
    short dstX;
    short dstY;
    short dstWidth;
    short dstHeight;
    short originX;
    short originY;
    short rotation;
    short flipMode;
    short tint;
    short blend;
    short pivotX;
    short pivotY;
    short[] pixels;

    /**
     * Each cast keeps only the low 16 bits, so 40000 is stored as -25536. The pixel array is kept
     * by reference.
     */
    DrawCommand2(dynamisCanvas canvas, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY, int dstWidth, int dstHeight, int originX, int originY, int rotation, int flipMode, int tint, int blend, int pivotX, int pivotY, short[] pixels) {
        this.canvas = canvas;
        this.srcX = (short) srcX;
        this.srcY = (short) srcY;
        this.srcWidth = (short) srcWidth;
        this.srcHeight = (short) srcHeight;
        this.dstX = (short) dstX;
        this.dstY = (short) dstY;
        this.dstWidth = (short) dstWidth;
        this.dstHeight = (short) dstHeight;
        this.originX = (short) originX;
        this.originY = (short) originY;
        this.rotation = (short) rotation;
        this.flipMode = (short) flipMode;
        this.tint = (short) tint;
        this.blend = (short) blend;
        this.pivotX = (short) pivotX;
        this.pivotY = (short) pivotY;
        this.pixels = pixels;
    }
}
