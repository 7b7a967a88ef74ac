package app.diagram;

import java.util.ArrayList;
import java.util.List;

/**
 * The graph a view shows: its edges know it, and animations add helper graphs and edge states to
 * be drawn with it.
 */
class EdgeModel extends PathBuilder {
    final List<Object> drawables = new ArrayList<>();
    /** Counts the changes, so that a view knows when to draw again. */
    int changes;

    @Override
    Object createEdge(Object source, Object target) {
        Object edge = super.createEdge(source, target);
        // Set here so that the edge's refresh reaches this model.
        getEdgeRealizer(edge).model = this;
        return edge;
    }

    void add(PathBuilder graph) {
        drawables.add(graph);
        changed();
    }

    void remove(PathBuilder graph) {
        // Removes the first equal entry. changed() counts even when nothing was removed.
        drawables.remove(graph);
        changed();
    }

    void remove(EdgeState state) {
        drawables.remove(state);
        changed();
    }

    void changed() {
        changes++;
    }
}
