/*
 * Holds a graph as two maps from fresh identity objects to realizers, kept in creation order; an
 * edge takes its end nodes' realizers when it is created.
 */
package app.diagram;

import java.util.LinkedHashMap;
import java.util.Map;

/** A graph of nodes and edges, each drawn by a configurable realizer. */
class PathBuilder {
    private final Map<Object, RenderFlags> nodes = new LinkedHashMap<>();
    private final Map<Object, Realizer> edges = new LinkedHashMap<>();

    Object createNode() {
        Object node = new Object();
        nodes.put(node, new RealizerFactory(node));
        return node;
    }

    Object createEdge(Object source, Object target) {
        Object edge = new Object();
        // A node unknown to this graph gives a null end, which getPath leaves out.
        edges.put(edge, new ConfigurableEdge(nodes.get(source), nodes.get(target)));
        return edge;
    }

    RenderFlags getNodeRealizer(Object node) {
        return nodes.get(node);
    }

    Realizer getEdgeRealizer(Object edge) {
        return edges.get(edge);
    }
}
