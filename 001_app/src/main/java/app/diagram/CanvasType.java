package app.diagram;

/** The canvas component of a node configuration. */
public interface CanvasType {
}
