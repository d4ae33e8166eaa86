/*
 * Mutable per-model state on a canvas: counters, bounds, motion and display values, plus position,
 * velocity and acceleration points.
 */
package syronor.execreate.dynamis;

final class ModelState {
    int frame;
    int phase;
    int timer;
    short left;
    short top;
    short right;
    short bottom;
    short width;
    short height;
    short pivotX;
    short pivotY;
    short speedX;
    short speedY;
    short angle;
    short scale;
    short alpha;
    short layer;
    final dynamisCanvas canvas;
    OffsetPoint position;
    OffsetPoint velocity;
    OffsetPoint acceleration;

    /**
     * All three points share this canvas and are non-null after construction.
     */
    ModelState(dynamisCanvas canvas) {
        this.canvas = canvas;
        position = new OffsetPoint(canvas);
        velocity = new OffsetPoint(canvas);
        acceleration = new OffsetPoint(canvas);
    }
}
