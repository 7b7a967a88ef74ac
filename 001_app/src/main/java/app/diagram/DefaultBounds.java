package app.diagram;

/** The default lower and upper bounds of a composite interpolation: they stay where they are. */
enum DefaultBounds implements J.value.Interpolation {
    LOWER, UPPER;

    /**
     * Ignores t, so the bound stays put for the whole animation.
     */
    public void interpolate(double t) {
    }
}
