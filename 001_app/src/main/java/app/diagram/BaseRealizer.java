package app.diagram;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Animation that moves an anchor along a path, at constant speed from its first point to its
 * last (from the last to the first when reversed).
 */
abstract class BaseRealizer extends BaseAnimation {
    final boolean reverse;
    final app.geom.MutablePoint anchor;
    /** The path given, or the one buildPath() made. */
    GeneralPath path;
    /** The corners of the path in the order the anchor passes them; null without a path. */
    Point2D[] pathPoints;
    /** The number of inner corners the anchor has passed. */
    int stepCount;
    /** The distance along the path from the first corner to each corner. */
    private double[] lengths;

    /**
     * @param path   the path to move along, or null when buildPath() makes it
     * @param style  how the anchor moves; DEFAULT, the only style, goes at constant speed
     */
    BaseRealizer(GeneralPath path, boolean reverse, app.geom.MutablePoint anchor, EdgeStyle style,
                 Listener listener, long duration) {
        super(listener, duration);
        this.path = path;
        this.reverse = reverse;
        this.anchor = anchor;
    }

    /** Returns the path to move along. */
    protected GeneralPath buildPath() {
        return path;
    }

    @Override
    public void prepare() {
        GeneralPath built = buildPath();
        List<Point2D> points = new ArrayList<>();
        if (built != null) {
            double[] coords = new double[6];
            // curves are flattened into corners
            for (PathIterator it = built.getPathIterator(null, 1); !it.isDone(); it.next()) {
                // A close segment carries no coordinates, so it adds no corner and the anchor does
                // not travel back to the first point.
                if (it.currentSegment(coords) != PathIterator.SEG_CLOSE) {
                    points.add(new Point2D.Double(coords[0], coords[1]));
                }
            }
        }
        if (reverse) {
            Collections.reverse(points);
        }
        // With no corners, update returns at once and leaves the anchor where it is.
        pathPoints = points.isEmpty() ? null : points.toArray(new Point2D[0]);
        if (pathPoints != null) {
            lengths = new double[pathPoints.length];
            for (int i = 1; i < pathPoints.length; i++) {
                // lengths[0] stays 0. For example, corners (0,0), (3,4), (3,10) give 0, 5, 11.
                lengths[i] = lengths[i - 1] + pathPoints[i - 1].distance(pathPoints[i]);
            }
        }
        // Reset so that a second prepare starts counting again.
        stepCount = 0;
        // The base class runs last, once pathPoints and lengths are ready.
        super.prepare();
    }

    @Override
    public void update(double ratio) {
        if (pathPoints == null) {
            return;
        }
        int last = pathPoints.length - 1;
        // Ratio 0.5 on the example path gives 5.5.
        double travelled = ratio * lengths[last];
        // i is the last corner reached
        int i = 0;
        // For a ratio from 0 to 1, the loop stops only where lengths[i + 1] > travelled. Repeated
        // corners, whose steps have length 0, are passed over, so the division below never sees 0.
        while (i < last && lengths[i + 1] <= travelled) {
            i++;
        }
        // Clamped to the inner corners. With 3 corners, ratio 1 gives i 2 but stepCount 1. With a
        // single corner, min gives -1 and max lifts it to 0.
        stepCount = Math.max(0, Math.min(i, last - 1));
        Point2D from = pathPoints[i];
        Point2D to = pathPoints[Math.min(i + 1, last)];
        // Travelled 5.5 gives i 1 and f (5.5 - 5) / 6, about 0.083. At the last corner the anchor
        // sits on it.
        double f = i == last ? 0 : (travelled - lengths[i]) / (lengths[i + 1] - lengths[i]);
        anchor.setX(from.getX() + f * (to.getX() - from.getX()));
        anchor.setY(from.getY() + f * (to.getY() - from.getY()));
    }
}
