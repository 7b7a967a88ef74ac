package app.diagram;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Registry managing named context maps for PathCalculator/BendHandler construction.
 */
public final class ContextRegistry {

    /**
     * Built with only a bend handler and path calculator. The constructor does not add it to
     * contexts, so name lookups do not find it; getDefaultContext() reaches it.
     */
    private final ServiceContext defaultContext;

    Map contexts;
    Set contextNames;

    private ContextRegistry() {
        defaultContext = new ServiceContext("DEFAULT");

        // Create default context contents.
        defaultContext.bendHandler =  new DefaultBendHandler();
        defaultContext.pathCalculator = new DefaultPathCalculator();

        // Create map mapping names to context objects.
        contexts = new HashMap();
        // A live, read-only view of the map's keys. It reflects later registerContext and
        // removeContext calls, and HashMap iterators fail fast if the map changes while a caller
        // iterates.
        contextNames = Collections.unmodifiableSet(contexts.keySet());

    }

    /**
     * Creates a Map holding the default BendHandler and PathCalculator, keyed by their service types.
     */
    public Map buildServiceMap() {
        // Each call creates fresh instances, so two maps from this method never share service
        // objects. The result already meets registerContext's two required entries.
        Map ret = new HashMap();
        ret.put(BendHandler.class, new DefaultBendHandler());
        ret.put(PathCalculator.class, new DefaultPathCalculator());
        return ret;
    }

    /**
     * @param name the context name
     * @param services a Map mapping the service types to a service of the respective type
     * @throws IllegalArgumentException if no PathCalculator or no BendHandler is given
     */
    public void registerContext(String name, Map services) {
        // Keys must be the exact interface Class objects. Absent entries stay null and keys for
        // other classes are ignored. A value of the wrong type throws ClassCastException here.
        ServiceContext c = new ServiceContext(name);
        c.painter = (EdgePainter) services.get(EdgePainter.class);
        c.bendPainter = (BendPainter) services.get(BendPainter.class);
        c.arrowPainter = (ArrowPainter) services.get(ArrowPainter.class);
        c.highlightPainter = (HighlightPainter) services.get(HighlightPainter.class);
        c.labelLayoutFactory = (LabelLayoutFactory) services.get(LabelLayoutFactory.class);
        c.pathCalculator = (PathCalculator) services.get(PathCalculator.class);
        c.hitTester = (HitTester) services.get(HitTester.class);
        c.boundsCalculator = (BoundsCalculator) services.get(BoundsCalculator.class);
        c.regionCalculator = (RegionCalculator) services.get(RegionCalculator.class);
        c.userDataHandler = (UserDataHandler) services.get(UserDataHandler.class);
        c.bendHandler = (BendHandler) services.get(BendHandler.class);
        c.portHandler = (PortHandler) services.get(PortHandler.class);
        c.copyHandler = (CopyHandler) services.get(CopyHandler.class);
        c.activationHandler = (ActivationHandler) services.get(ActivationHandler.class);
        c.selectionHandler = (SelectionHandler) services.get(SelectionHandler.class);
        c.styleHandler = (StyleHandler) services.get(StyleHandler.class);

        // Both checks run before the put, so a rejected map leaves any context already under this
        // name in place.
        if(c.pathCalculator == null) {
            throw new IllegalArgumentException("Need PathCalculator instance!");
        }
        if(c.bendHandler == null) {
            throw new IllegalArgumentException("Need BendHandler instance!");
        }

        // A duplicate name replaces the earlier context.
        contexts.put(name, c);
    }

    /**
     * Retrieves a service
     *
     * @param context name of context for which service is requested
     * @param service the service type
     * @return the service, or null, if the context does not exist or has no service of that type
     */
    public Object getService(String context, Class service) {
        // Service types are compared by identity, so a subclass or implementation class returns
        // null rather than a matching service.
        ServiceContext ctx = (ServiceContext) contexts.get(context);
        if(ctx == null) {
            return null;
        } else if(service == EdgePainter.class) {
            return ctx.painter;
        } else if(service == BendPainter.class) {
            return ctx.bendPainter;
        } else if(service == ArrowPainter.class) {
            return ctx.arrowPainter;
        } else if(service == HighlightPainter.class) {
            return ctx.highlightPainter;
        } else if(service == LabelLayoutFactory.class) {
            return ctx.labelLayoutFactory;
        } else if(service == PathCalculator.class) {
            return ctx.pathCalculator;
        } else if(service == HitTester.class) {
            return ctx.hitTester;
        } else if(service == BoundsCalculator.class) {
            return ctx.boundsCalculator;
        } else if(service == RegionCalculator.class) {
            return ctx.regionCalculator;
        } else if(service == UserDataHandler.class) {
            return ctx.userDataHandler;
        } else if(service == BendHandler.class) {
            return ctx.bendHandler;
        } else if(service == PortHandler.class) {
            return ctx.portHandler;
        } else if(service == CopyHandler.class) {
            return ctx.copyHandler;
        } else if(service == ActivationHandler.class) {
            return ctx.activationHandler;
        } else if(service == SelectionHandler.class) {
            return ctx.selectionHandler;
        } else if(service == StyleHandler.class) {
            return ctx.styleHandler;
        } else {
            return null;
        }
    }

    ServiceContext getDefaultContext() {
        return defaultContext;
    }

    /**
     * Activates the named context on the given edge.
     * @param edge the edge to activate the context on
     * @param name the context name to activate
     * @throws IllegalArgumentException if the context does not exist
     */
    public void activateContext(ConfigurableEdge edge, String name) {
        // An unknown name throws and leaves the edge unchanged.
        ServiceContext ctx = (ServiceContext) contexts.get(name);
        if(ctx == null) {
            throw new IllegalArgumentException();
        } else {
            // Activating the context the edge already holds does nothing: no handler callback and
            // no refresh.
            if(ConfigurableEdge.getContext(edge) != ctx) {
                ConfigurableEdge.setContext(edge, ctx);
                // The context is set first so the activation handler sees the new one. The refresh
                // runs after the handler.
                if(ConfigurableEdge.getContext(edge).activationHandler != null) {
                    ConfigurableEdge.getContext(edge).activationHandler.contextActivated(edge);
                }
                edge.refresh();
            }
        }
    }

    /**
     *  Returns all Context names defined so far in an unmodifiable Set.
     */
    public Set getContextNames() {
        return contextNames;
    }

    /** Removes a context from the registry.
     * @param name the name of the context to remove
     */
    public void removeContext(String name) {
        // An unknown name is ignored. The name leaves getContextNames() at once.
        contexts.remove(name);
    }

    ContextRegistry(ContextRegistryAccess access) {
        this();
    }

}
