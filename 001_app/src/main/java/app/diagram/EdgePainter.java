package app.diagram;

/** Edge service: paints an edge. */
public interface EdgePainter {
}
