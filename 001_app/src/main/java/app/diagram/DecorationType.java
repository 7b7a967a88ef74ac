package app.diagram;

/** The decoration component of a node configuration. */
public interface DecorationType {
}
