/*
 * Holds one canvas reference that cannot change after it is constructed.
 */
package syronor.execreate.dynamis;

final class CanvasWrapper {
    final dynamisCanvas canvas;

    CanvasWrapper(dynamisCanvas canvas) {
        this.canvas = canvas;
    }
}
