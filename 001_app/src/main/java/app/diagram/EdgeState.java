package app.diagram;

/**
 * The animated state of an edge, drawn by an edge model: source, target, source port x and y,
 * target port x and y.
 */
final class EdgeState {
    private final double[] values = new double[6];

    static double[] getValues(EdgeState state) {
        // Returns the array itself, so writes by callers change this state.
        return state.values;
    }
}
