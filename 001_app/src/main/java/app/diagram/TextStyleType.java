package app.diagram;

/** The text style component of a node configuration. */
public interface TextStyleType {
}
