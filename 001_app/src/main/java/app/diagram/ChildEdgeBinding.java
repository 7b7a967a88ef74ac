package app.diagram;

/** The target port of an edge animation: reads the port position it is bound to. */
final class ChildEdgeBinding implements J.value.PointValue {
    final AbstractEdgeRealizer animation;
    private final J.value.PointValue port;

    ChildEdgeBinding(AbstractEdgeRealizer animation, J.value.PointValue port) {
        this.animation = animation;
        this.port = port;
    }

    /**
     * The port is read on every call, so the target follows the port as it moves.
     */
    public double getX() {
        return port.getX();
    }

    public double getY() {
        return port.getY();
    }
}
