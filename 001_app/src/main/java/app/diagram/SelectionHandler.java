package app.diagram;

/** Edge service: selects an edge and its bends. */
public interface SelectionHandler {
}
