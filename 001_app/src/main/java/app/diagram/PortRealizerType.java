package app.diagram;

/** The port realizer component of a node configuration. */
public interface PortRealizerType {
}
