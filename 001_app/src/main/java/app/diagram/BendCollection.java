package app.diagram;

/** The bends of an edge, as the hit tester sees them. */
public interface BendCollection {
}
