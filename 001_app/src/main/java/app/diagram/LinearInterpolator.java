package app.diagram;

/**
 * Holds the time ratio as a value, or its square root when <code>sqrt</code> is set.
 */
final class LinearInterpolator implements J.value.Interpolation, J.value.DoubleValue {
    private final boolean sqrt;
    private double value;

    LinearInterpolator(boolean sqrt) {
        this.sqrt = sqrt;
    }

    public void interpolate(double t) {
        // With sqrt the value runs ahead early: t 0.25 gives 0.5. Both ways give 0 at t 0 and 1 at
        // t 1.
        value = sqrt ? Math.sqrt(t) : t;
    }

    public double getValue() {
        return value;
    }
}
