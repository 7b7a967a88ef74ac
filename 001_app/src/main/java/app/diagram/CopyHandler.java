package app.diagram;

/** Edge service: copies the settings of an edge. */
public interface CopyHandler {
}
