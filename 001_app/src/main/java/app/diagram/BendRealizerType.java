package app.diagram;

/** The bend realizer component of a node configuration. */
public interface BendRealizerType {
}
