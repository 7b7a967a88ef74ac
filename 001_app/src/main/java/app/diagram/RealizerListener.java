package app.diagram;

/** The listener component of a node configuration: told when a factory takes a new configuration. */
public interface RealizerListener {
    void onRealizerChanged(RealizerFactory factory);
}
