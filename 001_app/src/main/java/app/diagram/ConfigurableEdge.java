package app.diagram;

/**
 * Realizer of an edge whose services come from a named context of {@link ContextRegistry}. A new
 * realizer starts with the default context.
 */
public class ConfigurableEdge extends Realizer {
    /**
     * One registry for all edges, so a change to a context there reaches every edge that uses it.
     */
    private static final ContextRegistry REGISTRY = new ContextRegistry(null);

    /**
     * Each edge takes the default context the registry holds when the edge is made.
     */
    private ServiceContext context = REGISTRY.getDefaultContext();

    ConfigurableEdge(RenderFlags source, RenderFlags target) {
        super(source, target);
    }

    /** Returns the contexts all realizers of this kind share. */
    public static ContextRegistry getContextRegistry() {
        return REGISTRY;
    }

    static ServiceContext getContext(ConfigurableEdge edge) {
        return edge.context;
    }

    static void setContext(ConfigurableEdge edge, ServiceContext context) {
        edge.context = context;
    }

    /** Tells the graph holding the edge that it is to be drawn again. */
    void refresh() {
        // An edge outside a graph has no model, and then no graph is told.
        if (model != null) {
            model.changed();
        }
    }
}
