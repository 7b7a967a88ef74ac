package app.diagram;

/** The label realizer component of a node configuration. */
public interface LabelRealizerType {
}
