package app.diagram;

/** Edge service: calculates the bounds of an edge. */
public interface BoundsCalculator {
}
