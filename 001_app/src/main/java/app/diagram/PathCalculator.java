package app.diagram;

/** Edge service: calculates the path of an edge. */
public interface PathCalculator {
}
