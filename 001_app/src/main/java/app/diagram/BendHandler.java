package app.diagram;

/** Edge service: creates, moves and removes the bends of an edge. */
public interface BendHandler {
}
