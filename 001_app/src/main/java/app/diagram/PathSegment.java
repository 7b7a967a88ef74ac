package app.diagram;

import java.awt.geom.AffineTransform;

/** One segment of a path held as a linked list: its PathIterator type and coordinates. */
final class PathSegment {
    /**
     * Used when no transform is given; nothing here changes it.
     */
    private static final AffineTransform IDENTITY = new AffineTransform();

    private final int type;
    private final double[] coords;
    PathSegment next;

    /**
     * coords holds x, y pairs and is kept as passed, without a copy. With an odd count, the last
     * value is neither transformed nor written out.
     */
    PathSegment(int type, double... coords) {
        this.type = type;
        this.coords = coords;
    }

    /** Stores the coordinates, transformed (a null transform leaves them as they are), and returns the type. */
    int currentSegment(double[] out, AffineTransform t) {
        (t == null ? IDENTITY : t).transform(coords, 0, out, 0, coords.length / 2);
        return type;
    }

    /**
     * Each coordinate is narrowed to float as it is written.
     */
    int currentSegment(float[] out, AffineTransform t) {
        (t == null ? IDENTITY : t).transform(coords, 0, out, 0, coords.length / 2);
        return type;
    }
}
