package app.diagram;

/** The edge realizer component of a node configuration. */
public interface EdgeRealizerType {
}
