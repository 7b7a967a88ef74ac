/*
 * Immutable event that carries a node view, its context, an index, a start and end value, and a
 * direction flag, each returned unchanged by its getter.
 */
package app.diagram;

import java.util.EventObject;

/**
 * Event carrying a view, its context, an index, a start and an end value and
 * a direction flag.
 */
public class ViewChangeEvent extends EventObject {
    /**
     * Shadows EventObject's source so that getSource returns a NodeView without a cast.
     */
    private final NodeView source;
    private final NodeContext context;

    private final int index;
    private final double start;
    private final double end;
    private final boolean forward;

    public ViewChangeEvent(NodeView source, NodeContext context, int index,
                           double start,
                           double end, boolean forward) {
        // EventObject rejects a null source with IllegalArgumentException, so this event cannot be
        // built without a view.
        super(source);

        this.source = source;
        this.context = context;
        this.index = index;
        this.start = start;
        this.end = end;
        this.forward = forward;
    }

    public NodeView getSource() {
        return source;
    }

    public NodeContext getContext() {
        return context;
    }

    public int getIndex() {
        return index;
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }

    public boolean isForward() {
        return forward;
    }
}
