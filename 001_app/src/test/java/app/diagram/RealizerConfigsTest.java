/*
 * Tests the shared RealizerConfigs registry: a named map of parts is added, parts are looked up by
 * type, a configuration is applied to a factory and removed, and unknown names are refused.
 * Applying a configuration runs its RealizerListener, then fires a property change on the factory,
 * and the test records both in order.
 */
package app.diagram;

import app.diagram.style.StyleContext;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class RealizerConfigsTest {
  private final RealizerConfigs configs = RealizerFactory.getConfigs();

  @Test
  void addGetSetAndRemove() {
    List<String> calls = new ArrayList<>();
    NodeRealizerType node = new NodeRealizerType() {
    };
    StyleContext style = new StyleContext() {
    };
    Map parts = configs.newMap();
    parts.put(NodeRealizerType.class, node);
    parts.put(StyleContext.class, style);
    parts.put(RealizerListener.class, (RealizerListener) f -> calls.add("listener, valid " + f.valid));
    configs.addConfig("table", parts);
    // Clearing the caller's map after addConfig does not empty the stored configuration, as the
    // lookups below show.
    parts.clear();

    assertSame(node, configs.getRealizerFor("table", NodeRealizerType.class));
    assertSame(style, configs.getRealizerFor("table", StyleContext.class));
    assertNull(configs.getRealizerFor("table", EdgeRealizerType.class));
    // A type not in the map or an unknown name gives null.
    assertNull(configs.getRealizerFor("absent", NodeRealizerType.class));

    PathBuilder graph = new PathBuilder();
    RealizerFactory factory = (RealizerFactory) graph.getNodeRealizer(graph.createNode());
    assertSame(configs.getDefaultConfig(), factory.config);
    factory.changes.addPropertyChangeListener(e -> calls.add("changed, valid " + factory.valid + ", " + ((DiagramSession) e.getNewValue()).uid));
    // Setting the same configuration twice notifies once: the listener runs while the factory is
    // still valid, then the change fires with valid false and the new uid.
    configs.setConfig(factory, "table");
    configs.setConfig(factory, "table");
    assertEquals(List.of("listener, valid true", "changed, valid false, table"), calls);

    configs.removeConfig("table");
    assertFalse(configs.getConfigNames().contains("table"));
    // Removing a configuration from the registry leaves a factory that uses it still holding it.
    assertEquals("table", factory.config.uid);
  }

  @Test
  void unknownConfigurationIsRefused() {
    RealizerFactory factory = new RealizerFactory(new Object());
    // An unknown name throws with the name quoted and leaves the factory's default configuration
    // and valid flag untouched.
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> configs.setConfig(factory, "missing"));
    assertEquals("Given configuration for GenericNodeRealizer does not exist: \"missing\"", e.getMessage());
    assertSame(configs.getDefaultConfig(), factory.config);
    assertTrue(factory.valid);
  }
}
