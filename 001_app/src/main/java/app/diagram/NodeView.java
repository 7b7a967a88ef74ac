package app.diagram;

/** A view of a node that fires change events. */
public interface NodeView {
}
