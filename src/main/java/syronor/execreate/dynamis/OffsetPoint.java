/*
 * Three float offsets and a flags word bound to one canvas.
 */
package syronor.execreate.dynamis;

final class OffsetPoint {
    float offsetX;
    float offsetY;
    float offsetZ;
    int flags;
    final dynamisCanvas canvas;

    OffsetPoint(dynamisCanvas canvas) {
        this.canvas = canvas;
    }
}
