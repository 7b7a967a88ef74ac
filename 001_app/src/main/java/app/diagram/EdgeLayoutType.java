package app.diagram;

/** The edge layout component of a node configuration. */
public interface EdgeLayoutType {
}
