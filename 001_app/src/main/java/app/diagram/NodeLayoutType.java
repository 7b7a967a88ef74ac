package app.diagram;

/** The node layout component of a node configuration. */
public interface NodeLayoutType {
}
