/*
 * Adapts a DiagramRenderer to ElementPainter: each drawElement overload passes its arguments
 * unchanged to the matching paintElement call.
 */
package app.diagram;

import java.awt.Graphics2D;

final class RendererAdapter implements ElementPainter {

  private final DiagramRenderer diagramRenderer;

  private RendererAdapter(DiagramRenderer diagramRenderer) {
    this.diagramRenderer = diagramRenderer;
  }

  public void drawElement(Graphics2D g, int index, Realizer realizer) {
    diagramRenderer.paintElement(g, index, realizer);
  }

  public void drawElement(Graphics2D g, int index, RenderFlags renderer) {
    diagramRenderer.paintElement(g, index, renderer);
  }

  /**
   * The access argument is not used; construction simply delegates to the private constructor.
   */
  RendererAdapter(DiagramRenderer diagramRenderer, RendererAccess access) {
    this(diagramRenderer);
  }
}
