/*
 * Holds one canvas reference, fixed when the holder is constructed.
 */
package syronor.execreate.dynamis;

final class CanvasHolder {
    final dynamisCanvas canvas;

    CanvasHolder(dynamisCanvas canvas) {
        this.canvas = canvas;
    }
}
