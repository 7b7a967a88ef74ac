package app.diagram;

/** A bend of an edge; it can be moved from one edge to another. */
final class BendPoint {
    /**
     * Coordinates are fixed once the bend is made.
     */
    final double x;
    final double y;

    BendPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
