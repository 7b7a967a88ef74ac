package app.diagram;

/** The group realizer component of a node configuration. */
public interface GroupRealizerType {
}
