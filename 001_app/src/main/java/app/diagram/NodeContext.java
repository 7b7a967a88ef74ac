package app.diagram;

/** The context of a node view change. */
public interface NodeContext {
}
