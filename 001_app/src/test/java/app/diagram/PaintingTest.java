/*
 * Tests painting helpers: RotatedDelegate turning a port model toward a direction,
 * TransformedPathIterator applying a transform to a linked list of segments, and adapters that
 * forward calls. The box port records the Graphics transform it is painted with, and the adapters
 * record their calls, into one calls list. The tests compare these records with the expected
 * transforms and call order.
 */
package app.diagram;

import org.junit.jupiter.api.Test;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PaintingTest {
  private final List<Object> calls = new ArrayList<>();

  /**
   * A 10 by 4 port whose paint records the transform in effect, so a test sees the rotation the
   * delegate applied.
   */
  private final PortModel box = new PortModel() {
    public Rectangle getBounds() {
      return new Rectangle(0, 0, 10, 4);
    }

    public void paint(Graphics2D g) {
      calls.add(g.getTransform());
    }

    public void paintAlternate(Graphics2D g) {
      calls.add("alternate");
    }
  };

  @Test
  void rotatedPortFollowsItsDirection() {
    RotatedDelegate rotated = new RotatedDelegate(box, false);
    rotated.getDirection().setY(1);
    // Setting y to 1 turns the box a quarter turn about its center (5, 2): width and height swap,
    // giving x 5 - 2 = 3, y 2 - 5 = -3 and size 4 by 10.
    assertEquals(new Rectangle(3, -3, 4, 10), rotated.getBounds());

    Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
    AffineTransform before = g.getTransform();
    rotated.paint(g);
    // The box is painted under a rotation of pi/2 about its center, and the Graphics transform is
    // restored afterwards.
    assertArrayEquals(flat(AffineTransform.getRotateInstance(Math.PI / 2, 5, 2)), flat((AffineTransform) calls.get(0)), 1e-9);
    assertEquals(before, g.getTransform());
    rotated.paintAlternate(g);
    // paintAlternate reaches the box with no rotation recorded.
    assertEquals("alternate", calls.get(1));
  }

  @Test
  void uprightPortIsNeverUpsideDown() {
    RotatedDelegate upright = new RotatedDelegate(box, true);
    upright.getDirection().setX(-1);
    // Pointing left, an upright delegate does not rotate, where a half turn would show the box
    // upside down.
    assertEquals(new Rectangle(0, 0, 10, 4), upright.getBounds());
    Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
    upright.paint(g);
    assertEquals(new AffineTransform(), calls.get(0));

    upright.getDirection().setY(-1);
    upright.paint(g);
    // Direction (-1, -1) points at 5pi/4; the expected pi/4 is a half turn less, which keeps the
    // box upright.
    AffineTransform quarter = AffineTransform.getRotateInstance(Math.PI / 4, 5, 2);
    assertArrayEquals(flat(quarter), flat((AffineTransform) calls.get(1)), 1e-9);
  }

  /**
   * Copies a transform's six matrix entries so two transforms can be compared with a tolerance.
   */
  private static double[] flat(AffineTransform t) {
    double[] m = new double[6];
    t.getMatrix(m);
    return m;
  }

  @Test
  void pathIteratorTransformsEachSegment() {
    // A null segment list with a null transform is done from the start.
    assertTrue(new TransformedPathIterator(null, null, PathIterator.WIND_NON_ZERO).isDone());
    PathSegment head = new PathSegment(PathIterator.SEG_MOVETO, 1, 2);
    head.next = new PathSegment(PathIterator.SEG_LINETO, 3, 4);
    // Segments are linked through next; scaling by 2 turns (1, 2) into (2, 4) and (3, 4) into (6,
    // 8).
    PathIterator it = new TransformedPathIterator(head, AffineTransform.getScaleInstance(2, 2), PathIterator.WIND_EVEN_ODD);
    double[] coords = new double[6];
    assertEquals(PathIterator.SEG_MOVETO, it.currentSegment(coords));
    assertArrayEquals(new double[] {2, 4}, new double[] {coords[0], coords[1]});
    it.next();
    float[] floats = new float[6];
    // The float overload of currentSegment gives the same transformed values.
    assertEquals(PathIterator.SEG_LINETO, it.currentSegment(floats));
    assertArrayEquals(new float[] {6, 8}, new float[] {floats[0], floats[1]});
    it.next();
    assertTrue(it.isDone());
  }

  @Test
  void adaptersForwardTheirCalls() {
    DiagramRenderer renderer = new DiagramRenderer() {
      @Override
      void paintElement(Graphics2D g, int index, Realizer realizer) {
        calls.add("edge " + index);
      }

      @Override
      void paintElement(Graphics2D g, int index, RenderFlags node) {
        calls.add("node " + index);
      }
    };
    // drawElement picks the paintElement overload by element type: a Realizer goes to the edge
    // form, RenderFlags to the node form.
    RendererAdapter adapter = new RendererAdapter(renderer, null);
    adapter.drawElement(null, 1, new Realizer(null, null));
    adapter.drawElement(null, 2, new RenderFlags(null));

    ActionEvent event = new ActionEvent(this, 0, "any");
    // The record shows code 3 with the event's action command, as sourceOf returned it.
    new ToolAction(new ActionController() {
      public void dispatch(byte code, Object source) {
        calls.add(code + " " + source);
      }

      public Object sourceOf(ActionEvent evt) {
        return evt.getActionCommand();
      }
    }, "tool").actionPerformed(event);

    RenderFlags first = new RenderFlags(null);
    RenderFlags second = new RenderFlags(null);
    RenderFlagsPointAdapter point = new RenderFlagsPointAdapter(first);
    point.setX(3);
    // Changing the target redirects later writes: x went to first, y goes to second, and first
    // keeps y 0.
    point.setTarget(second);
    point.setY(4);
    assertEquals(List.of("edge 1", "node 2", "3 any"), calls);
    assertEquals(3, first.x);
    assertEquals(0, first.y);
    assertEquals(4, second.y);
    point.setTarget(null);
    // With a null target a write throws NullPointerException.
    assertThrows(NullPointerException.class, () -> point.setX(1));
  }
}
