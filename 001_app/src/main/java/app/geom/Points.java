package app.geom;

/** Creates points. */
public final class Points {
    private Points() {
    }

    /** Returns a new point at (0, 0). */
    public static PointValue create() {
        return create(0, 0);
    }

    public static PointValue create(double x, double y) {
        return new PointValue(x, y);
    }
}
