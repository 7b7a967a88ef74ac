package app.diagram;

import java.awt.Graphics2D;

/**
 * Forwards each overload to the outer renderer's paintElement. The overload is picked by the third
 * argument's static type.
 */
final class RendererAdapter implements ElementPainter {

  private final DiagramRenderer this$0;

  private RendererAdapter(DiagramRenderer this$0) {
    this.this$0 = this$0;
  }

  public void drawElement(Graphics2D g, int index, Realizer realizer) {
    this$0.paintElement(g, index, realizer);
  }

  public void drawElement(Graphics2D g, int index, RenderFlags renderer) {
    this$0.paintElement(g, index, renderer);
  }

  RendererAdapter(DiagramRenderer this$0, RendererAccess x1) {
    this(this$0);
  }
}
