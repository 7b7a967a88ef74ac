package app.diagram;

/** Edge service: calculates the region an edge covers. */
public interface RegionCalculator {
}
