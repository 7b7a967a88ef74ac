package app.diagram;

/** The selection component of a node configuration. */
public interface SelectionType {
}
