package app.diagram;

/** Edge service: paints the bends of an edge. */
public interface BendPainter {
}
