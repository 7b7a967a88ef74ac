// The host example's diagram job (./run diagram [IMAGE.png]). It sits in the library's package because the parts it
// starts (realizers, animations, the rotated port) are package-private, as the view code that calls them in the IDE.
package app.diagram;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import javax.imageio.ImageIO;

public final class DiagramJob {
  private DiagramJob() {
  }

  public static void run(String[] args) throws Exception {
    // a small graph: three nodes, an edge with three bends (a path of five points) and a straight one
    EdgeModel graph = new EdgeModel();
    Object a = node(graph, 40, 40);
    Object b = node(graph, 200, 160);
    Object c = node(graph, 40, 160);
    ConfigurableEdge edge = (ConfigurableEdge) graph.getEdgeRealizer(graph.createEdge(a, b));
    edge.appendBend(120, 40);
    edge.appendBend(120, 100);
    edge.appendBend(200, 100);
    ConfigurableEdge straight = (ConfigurableEdge) graph.getEdgeRealizer(graph.createEdge(a, c));

    // an edge context: the default services plus an activation handler
    ContextRegistry contexts = ConfigurableEdge.getContextRegistry();
    Map services = contexts.buildServiceMap();
    services.put(ActivationHandler.class, (ActivationHandler) e ->
        System.out.println("  activation handler: context " + ConfigurableEdge.getContext(e).name));
    contexts.registerContext("highlighted", services);
    System.out.println("edge contexts " + contexts.getContextNames() + ", path calculator "
        + contexts.getService("highlighted", PathCalculator.class).getClass().getSimpleName());
    int changes = graph.changes;
    contexts.activateContext(edge, "highlighted");
    contexts.activateContext(edge, "highlighted");
    System.out.println("  activated twice: the graph was told " + (graph.changes - changes) + " time(s)");

    // a node configuration, set on the node realizer of a
    RealizerConfigs configs = RealizerFactory.getConfigs();
    Map parts = configs.newMap();
    parts.put(RealizerListener.class, (RealizerListener) f ->
        System.out.println("  configuration listener: realizer still valid " + f.valid));
    parts.put(NodeRealizerType.class, new NodeRealizerType() {
      public String toString() {
        return "table node";
      }
    });
    configs.addConfig("table", parts);
    RealizerFactory node = (RealizerFactory) graph.getNodeRealizer(a);
    node.changes.addPropertyChangeListener(e ->
        System.out.println("  realizer told: configuration " + ((DiagramSession) e.getNewValue()).uid));
    System.out.println("node configurations " + configs.getConfigNames() + ", node realizer of \"table\": "
        + configs.getRealizerFor("table", NodeRealizerType.class));
    configs.setConfig(node, "table");
    System.out.println("  realizer valid after the change: " + node.valid);

    RealizerListenerHook hook = new RealizerListenerHook() {
      public void include(Object drawn) {
        System.out.println("  hook: include " + drawn.getClass().getSimpleName());
      }

      public void exclude(Object drawn) {
        System.out.println("  hook: exclude " + drawn.getClass().getSimpleName());
      }
    };

    // a fade of the straight edge, frame by frame
    System.out.println("fade (300 ms), straight edge initially hidden:");
    straight.setColor(new Color(10, 20, 30));
    straight.setVisible(false);
    LinearInterpolator alpha = new LinearInterpolator(false);
    FadeRealizer fade = new FadeRealizer(straight, alpha, alpha, null, 300, hook);
    fade.prepare();
    for (int frame = 0; frame <= 4; frame++) {
      fade.update(frame / 4d);
      System.out.printf("  frame %d: color %s, alpha %d, visible %b%n", frame, rgb(straight.getColor()),
          straight.getColor().getAlpha(), straight.isVisible());
    }
    fade.finish();
    System.out.printf("  finished: alpha %d, visible %b%n", straight.getColor().getAlpha(), straight.isVisible());

    // the edge a -> b grown along its path, frame by frame
    System.out.println("curved edge (400 ms) along a path of " + pointCount(edge) + " points:");
    CurvedEdgeRealizer grow = new CurvedEdgeRealizer(edge, edge, edge, true, null, 400, hook);
    grow.prepare();
    System.out.println("  prepared: edge visible " + edge.isVisible() + ", drawn with the graph " + graph.drawables.size());
    RenderFlags middle = ((RenderFlagsPointAdapter) grow.anchor).getTarget();
    for (int frame = 0; frame <= 5; frame++) {
      grow.update(frame / 5d);
      System.out.printf("  frame %d: middle point (%.1f, %.1f), bends passed %d%n", frame, middle.x, middle.y,
          grow.stepCount);
    }
    grow.finish();
    System.out.println("  finished: edge visible " + edge.isVisible() + ", drawn with the graph " + graph.drawables.size());

    // a port painted rotated along four directions, kept upright, with the graph behind
    BufferedImage image = new BufferedImage(260, 220, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    RendererAdapter painter = new RendererAdapter(new DiagramRenderer(), null);
    painter.drawElement(g, 0, edge);
    painter.drawElement(g, 1, straight);
    g.setColor(Color.GRAY);
    for (Object n : new Object[] {a, b, c}) {
      painter.drawElement(g, 2, graph.getNodeRealizer(n));
    }
    RotatedDelegate port = new RotatedDelegate(new Label("port"), true);
    double[][] placements = {{120, 70, 0, 1}, {160, 40, 1, 0}, {160, 100, -1, 0}, {80, 160, -1, -1}};
    for (double[] p : placements) {
      port.getCenter().setX(p[0]);
      port.getCenter().setY(p[1]);
      port.getDirection().setX(p[2]);
      port.getDirection().setY(p[3]);
      port.paint(g);
      Rectangle r = port.getBounds();
      System.out.printf("port at (%.0f, %.0f) along (%.0f, %.0f): bounds %d,%d %dx%d%n", p[0], p[1], p[2], p[3],
          r.x, r.y, r.width, r.height);
    }
    g.dispose();
    File file = args.length > 0 ? new File(args[0]) : File.createTempFile("diagram", ".png");
    ImageIO.write(image, "png", file);
    System.out.println("image written to " + file.getAbsolutePath());
  }

  private static Object node(EdgeModel graph, double x, double y) {
    Object node = graph.createNode();
    graph.getNodeRealizer(node).setSize(20, 20);
    graph.getNodeRealizer(node).setCenter(x, y);
    return node;
  }

  private static int pointCount(Realizer edge) {
    return edge.bendCount() + 2;
  }

  private static String rgb(Color color) {
    return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
  }

  /** A port drawn as a small labelled box with an arrow along its length. */
  private static final class Label implements PortModel {
    private final String text;

    Label(String text) {
      this.text = text;
    }

    public Rectangle getBounds() {
      return new Rectangle(0, 0, 40, 14);
    }

    public void paint(Graphics2D g) {
      g.setColor(new Color(255, 240, 200));
      g.fillRect(0, 0, 40, 14);
      g.setColor(Color.DARK_GRAY);
      g.drawRect(0, 0, 40, 14);
      g.drawLine(30, 4, 36, 7);
      g.drawLine(30, 10, 36, 7);
      g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
      g.drawString(text, 4, 11);
    }

    public void paintAlternate(Graphics2D g) {
      paint(g);
    }
  }
}
