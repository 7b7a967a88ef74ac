package app.diagram;

/** Edge service: paints the highlight of a selected edge. */
public interface HighlightPainter {
}
