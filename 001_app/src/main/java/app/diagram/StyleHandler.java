package app.diagram;

/** Edge service: reads and writes the style of an edge. */
public interface StyleHandler {
}
