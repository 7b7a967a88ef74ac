/*
 * Tests the context registry that ConfigurableEdge hands out: named service maps are registered,
 * looked up by service type, activated on an edge and removed. Registration is checked for
 * required services, and a refused registration leaves an earlier context of that name as it was.
 * The registry comes from a static getter and is shared, so each test removes the contexts it
 * registers.
 */
package app.diagram;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class ContextRegistryTest {
  private final ContextRegistry registry = ConfigurableEdge.getContextRegistry();

  @Test
  void registerLookUpActivateAndRemove() {
    EdgeModel graph = new EdgeModel();
    ConfigurableEdge edge = (ConfigurableEdge) graph.getEdgeRealizer(graph.createEdge(graph.createNode(), graph.createNode()));
    // A new edge starts in the default context.
    assertSame(registry.getDefaultContext(), ConfigurableEdge.getContext(edge));
    List<ServiceContext> activated = new ArrayList<>();
    // buildServiceMap returns a map already holding the PathCalculator and BendHandler that
    // registration demands, so only the ActivationHandler is added.
    Map services = registry.buildServiceMap();
    services.put(ActivationHandler.class, (ActivationHandler) e -> activated.add(ConfigurableEdge.getContext(e)));
    registry.registerContext("styled", services);

    assertTrue(registry.getContextNames().contains("styled"));
    assertSame(services.get(PathCalculator.class), registry.getService("styled", PathCalculator.class));
    // A service type absent from the map or an unknown context name gives null rather than an
    // exception.
    assertNull(registry.getService("styled", EdgePainter.class));
    assertNull(registry.getService("absent", PathCalculator.class));

    int changes = graph.changes;
    // debug rendering does not turn a valid activation into a failure
    RenderFlags.debug = true;
    try {
      registry.activateContext(edge, "styled");
    }
    finally {
      RenderFlags.debug = false;
    }
    // Activating twice calls the handler once and raises the graph's change count by one, so
    // activating the context an edge already has does nothing.
    registry.activateContext(edge, "styled");
    assertEquals(1, activated.size());
    assertEquals("styled", activated.get(0).name);
    assertSame(activated.get(0), ConfigurableEdge.getContext(edge));
    assertEquals(changes + 1, graph.changes);

    registry.removeContext("styled");
    assertFalse(registry.getContextNames().contains("styled"));
    // After removal the name is unknown and activation throws IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> registry.activateContext(edge, "styled"));
  }

  @Test
  void contextNeedsPathCalculatorAndBendHandler() {
    registry.registerContext("kept", registry.buildServiceMap());
    Object kept = registry.getService("kept", BendHandler.class);

    // The map is checked for a PathCalculator before a BendHandler, as the two messages show in
    // turn.
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> registry.registerContext("kept", new HashMap()));
    assertEquals("Need PathCalculator instance!", e.getMessage());
    Map onlyPath = new HashMap();
    onlyPath.put(PathCalculator.class, new DefaultPathCalculator());
    e = assertThrows(IllegalArgumentException.class, () -> registry.registerContext("kept", onlyPath));
    assertEquals("Need BendHandler instance!", e.getMessage());

    // Both refused registrations left the earlier "kept" context in place, with the same
    // BendHandler.
    assertSame(kept, registry.getService("kept", BendHandler.class));
    Set names = registry.getContextNames();
    // getContextNames returns a set that cannot be changed.
    assertThrows(UnsupportedOperationException.class, () -> names.remove("kept"));
    registry.removeContext("kept");
  }
}
