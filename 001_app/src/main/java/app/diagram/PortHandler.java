package app.diagram;

/** Edge service: moves the ports of an edge. */
public interface PortHandler {
}
