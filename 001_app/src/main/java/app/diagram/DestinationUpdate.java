package app.diagram;

/**
 * Listener that moves the target of an outer realizer to the destination
 * when it finishes.
 * @see OuterRealizer
 */
class DestinationUpdate extends NullListener {
    private final J.value.PointValue destination;
    private final OuterRealizer outer;

    DestinationUpdate(OuterRealizer outer,
                      J.value.PointValue destination) {
        super();
        this.outer = outer;
        this.destination = destination;
    }

    @Override
    public void finish() {
        // Reads the destination when the animation finishes, not when this listener is built.
        outer.target.setLocation(destination.getX(),
                destination.getY());
    }
}
