package app.diagram;

/** The object style component of a node configuration. */
public interface ObjectStyleType {
}
