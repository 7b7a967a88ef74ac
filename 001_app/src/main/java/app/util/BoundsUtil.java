package app.util;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/** Helpers for bounding boxes. */
public final class BoundsUtil {
    /** Rounding noise of the transform (sin and cos of quarter turns) is ignored below this. */
    private static final double EPSILON = 1e-9;

    private BoundsUtil() {
    }

    /**
     * Stores in <code>out</code> the smallest integer rectangle holding the given rectangle after
     * the transform.
     */
    public static void transformBounds(double x, double y, double w, double h,
                                       AffineTransform at, Rectangle out) {
        // All four corners are transformed, because after a rotation any of them can be the
        // extreme.
        double[] corners = {x, y, x + w, y, x + w, y + h, x, y + h};
        at.transform(corners, 0, corners, 0, 4);
        double minX = corners[0], maxX = corners[0], minY = corners[1], maxY = corners[1];
        for (int i = 2; i < corners.length; i += 2) {
            minX = Math.min(minX, corners[i]);
            maxX = Math.max(maxX, corners[i]);
            minY = Math.min(minY, corners[i + 1]);
            maxY = Math.max(maxY, corners[i + 1]);
        }
        // Without EPSILON, 2.9999999999 from a quarter turn would floor to 2. With it, the left
        // edge is 3.
        int left = (int) Math.floor(minX + EPSILON);
        int top = (int) Math.floor(minY + EPSILON);
        // Width and height run from the floored left and top to the ceiled right and bottom. For
        // example, 3 to 5 gives 2.
        out.setBounds(left, top, (int) Math.ceil(maxX - EPSILON) - left,
                (int) Math.ceil(maxY - EPSILON) - top);
    }
}
