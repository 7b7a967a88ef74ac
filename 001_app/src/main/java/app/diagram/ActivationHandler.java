package app.diagram;

/** Edge service: told when a context becomes active on an edge. */
public interface ActivationHandler {
    void contextActivated(ConfigurableEdge edge);
}
