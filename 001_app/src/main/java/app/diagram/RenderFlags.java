package app.diagram;

/** Realizer of a node: the box it is drawn in. */
class RenderFlags {
    /** Read by RotatedDelegate; nothing sets it, so it stays false. */
    static boolean debug;

    private final Object node;
    double x;
    double y;
    double width;
    double height;

    RenderFlags(Object node) {
        this.node = node;
    }

    Object getNode() {
        return node;
    }

    void setX(double x) {
        this.x = x;
    }

    void setY(double y) {
        this.y = y;
    }

    void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    void setCenter(double x, double y) {
        // Uses the current size, so set the size first: width 10 and center x 5 give x 0.
        setLocation(x - width / 2, y - height / 2);
    }

    double getCenterX() {
        // x 2 and width 6 give 5.
        return x + width / 2;
    }

    double getCenterY() {
        return y + height / 2;
    }
}
