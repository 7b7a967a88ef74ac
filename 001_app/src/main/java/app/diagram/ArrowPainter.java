package app.diagram;

/** Edge service: paints the arrows of an edge. */
public interface ArrowPainter {
}
