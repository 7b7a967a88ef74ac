package app.diagram;

/** The default mover of a composite interpolation: it moves nothing. */
enum DefaultMover implements J.value.Interpolation {
    INSTANCE;

    public void interpolate(double t) {
    }
}
