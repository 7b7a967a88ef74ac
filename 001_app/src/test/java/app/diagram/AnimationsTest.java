/*
 * Tests animation steps that change edges and nodes over time: fades, edge state updates, curved
 * edge growth, a composite interpolator and a destination update. The hook records each include
 * and exclude by the drawn object's class name, and the listener records its finish, both into one
 * events list. Each test then asserts the exact order of these events, which shows which callbacks
 * an animation uses and when.
 */
package app.diagram;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class AnimationsTest {
  private final List<String> events = new ArrayList<>();
  /**
   * Records each drawn object entering or leaving the drawing, so the order of these calls can be
   * asserted.
   */
  private final RealizerListenerHook hook = new RealizerListenerHook() {
    public void include(Object drawn) {
      events.add("include " + drawn.getClass().getSimpleName());
    }

    public void exclude(Object drawn) {
      events.add("exclude " + drawn.getClass().getSimpleName());
    }
  };
  /**
   * A NullListener whose finish alone is recorded, so a test passing it sees whether finish
   * reaches the listener.
   */
  private final Listener listener = new NullListener() {
    @Override
    public void finish() {
      events.add("listener finish");
    }
  };

  @Test
  void fadeFollowsItsValueAndRestoresTheEdge() {
    Realizer edge = new Realizer(null, null);
    edge.setColor(new Color(10, 20, 30));
    edge.setVisible(false);
    LinearInterpolator alpha = new LinearInterpolator(false);
    FadeRealizer fade = new FadeRealizer(edge, alpha, alpha, null, 100, hook);
    fade.prepare();
    // After prepare the hidden edge is visible with alpha 0, so a fade with
    // LinearInterpolator(false) starts from transparent.
    assertEquals(0, edge.getColor().getAlpha());
    assertTrue(edge.isVisible());
    fade.update(0.5);
    // Half way, 0.5 of 255 is 127.5, and the expected 127 shows the fraction is dropped, not
    // rounded up.
    assertEquals(new Color(10, 20, 30, 127), edge.getColor());
    fade.finish();
    // finish puts back the opaque color and the hidden state, so the edge ends as it started.
    assertEquals(new Color(10, 20, 30), edge.getColor());
    assertFalse(edge.isVisible());
    assertEquals(List.of("exclude Realizer", "include Realizer"), events);
  }

  @Test
  void listenerReplacesTheHooks() {
    Realizer edge = new Realizer(null, null);
    edge.setVisible(false);
    LinearInterpolator alpha = new LinearInterpolator(true);
    // With a listener and no hook, nothing reaches the hook and only the listener's finish is
    // recorded.
    FadeRealizer fade = new FadeRealizer(edge, alpha, alpha, listener, 100, null);
    fade.prepare();
    // With LinearInterpolator(true) the edge stays hidden at prepare and starts fully opaque, the
    // reverse of the first test.
    assertFalse(edge.isVisible());
    assertEquals(255, edge.getColor().getAlpha());
    fade.update(0.25);
    assertEquals(127, edge.getColor().getAlpha());
    fade.finish();
    // Unlike the hook case, finish here leaves the faded alpha in place.
    assertEquals(127, edge.getColor().getAlpha());
    assertEquals(List.of("listener finish"), events);
  }

  @Test
  void edgeStateGetsSixValuesEachFrameAndLeavesAtTheEnd() {
    EdgeModel model = new EdgeModel();
    EdgeState state = new EdgeState();
    app.geom.PointValue port = app.geom.Points.create(7, 8);
    LinearInterpolator value = new LinearInterpolator(false);
    // After the last update the state holds six numbers: 1 and 2, the fixed point's 5 and 6, then
    // the port's coordinates.
    AbstractEdgeRealizer animation = new AbstractEdgeRealizer(null, model, value, () -> 2, app.geom.Points.create(5, 6),
        port, value, null, 100, hook, null) {
    };
    animation.state = state;
    model.drawables.add(state);
    animation.update(0.5);
    // Moving the port between updates shows it is read again each frame: the final values carry x
    // 9, not the initial 7.
    port.setX(9);
    animation.update(1);
    assertArrayEquals(new double[] {1, 2, 5, 6, 9, 8}, EdgeState.getValues(state));
    animation.finish();
    // finish drops the state reference, removes it from the model's drawables and reports a single
    // exclude.
    assertNull(animation.state);
    assertTrue(model.drawables.isEmpty());
    assertEquals(List.of("exclude EdgeState"), events);
  }

  @Test
  void curvedEdgeGrowsAlongItsPath() {
    EdgeModel graph = new EdgeModel();
    Object a = graph.createNode();
    Object b = graph.createNode();
    graph.getNodeRealizer(b).setCenter(100, 0);
    Realizer edge = graph.getEdgeRealizer(graph.createEdge(a, b));
    edge.appendBend(0, 100);
    edge.appendBend(100, 100);
    edge.appendBend(100, 50);

    // Node b is moved to (100, 0) and three bends are added, so the growing path has several
    // segments to step through.
    CurvedEdgeRealizer forward = new CurvedEdgeRealizer(edge, edge, edge, true, listener, 100, hook);
    forward.prepare();
    // prepare hides the real edge and adds one drawable that draws the growing path in its place.
    assertFalse(edge.isVisible());
    assertEquals(1, graph.drawables.size());
    // The anchor's target is read before update, so the checks below show update moves this same
    // object.
    RenderFlags middle = ((RenderFlagsPointAdapter) forward.anchor).getTarget();
    forward.update(0.5);
    assertEquals(1, forward.stepCount);
    // Half way, one step is taken and the point (50, 100) lies between bends (0, 100) and (100,
    // 100).
    assertEquals(50, middle.x, 1e-9);
    assertEquals(100, middle.y, 1e-9);
    forward.update(1);
    assertEquals(3, forward.stepCount);
    forward.finish();
    assertTrue(edge.isVisible());
    assertTrue(graph.drawables.isEmpty());
    // The path drawable is included, then excluded, then the listener finishes; the edge is
    // visible again and keeps its three bends.
    assertEquals(List.of("include PathBuilder", "exclude PathBuilder", "listener finish"), events);
    assertEquals(3, edge.bendCount());

    CurvedEdgeRealizer backward = new CurvedEdgeRealizer(edge, edge, edge, false, null, 100, null);
    backward.prepare();
    backward.update(0.2);
    middle = ((RenderFlagsPointAdapter) backward.anchor).getTarget();
    assertEquals(1, backward.stepCount);
    assertEquals(100, middle.x, 1e-9);
    // Running backward, at 0.2 the point (100, 60) lies between bends (100, 50) and (100, 100), so
    // growth starts from the other end.
    assertEquals(60, middle.y, 1e-9);
  }

  @Test
  void curvedEdgeWithoutPathDoesNothing() {
    Realizer edge = new Realizer(null, null);
    // A standalone Realizer gives no path: prepare, update and finish leave pathPoints null, the
    // edge visible and only the listener told of the finish.
    CurvedEdgeRealizer animation = new CurvedEdgeRealizer(edge, edge, edge, true, listener, 100, hook);
    animation.prepare();
    animation.update(0.5);
    animation.finish();
    assertNull(animation.pathPoints);
    assertTrue(edge.isVisible());
    assertEquals(List.of("listener finish"), events);
  }

  @Test
  void compositeFeedsItsPartsInOrderAndDestinationIsReadAtTheEnd() {
    J.value.Interpolation[] parts = new J.value.Interpolation[4];
    for (int i = 0; i < parts.length; i++) {
      int part = i + 1;
      // Each part records its number and the value it received.
      parts[i] = t -> events.add(part + " " + t);
    }
    new CompositeInterpolator(parts[0], parts[1], parts[2], parts[3]).interpolate(0.5);
    // All four parts get the same value, in argument order.
    assertEquals(List.of("1 0.5", "2 0.5", "3 0.5", "4 0.5"), events);

    RenderFlags node = new RenderFlags(new Object());
    app.geom.PointValue destination = app.geom.Points.create();
    DestinationUpdate update = new DestinationUpdate(new OuterRealizer(node), destination);
    destination.setX(3);
    destination.setY(4);
    // prepare leaves the node at 0; finish copies the destination's values as they are then,
    // though they were set after the update was built.
    update.prepare();
    assertEquals(0, node.x);
    update.finish();
    assertEquals(3, node.x);
    assertEquals(4, node.y);
  }
}
