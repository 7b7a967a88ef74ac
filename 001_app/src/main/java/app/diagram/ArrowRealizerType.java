package app.diagram;

/** The arrow realizer component of a node configuration. */
public interface ArrowRealizerType {
}
