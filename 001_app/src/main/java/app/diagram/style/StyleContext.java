package app.diagram.style;

/** The style context component of a node configuration. */
public interface StyleContext {
}
