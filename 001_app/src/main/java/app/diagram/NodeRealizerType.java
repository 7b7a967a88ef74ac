package app.diagram;

/** The node realizer component of a node configuration. */
public interface NodeRealizerType {
}
