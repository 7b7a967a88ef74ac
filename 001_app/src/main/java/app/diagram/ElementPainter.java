package app.diagram;

import java.awt.Graphics2D;

/** Paints one element of a diagram. */
interface ElementPainter {
    void drawElement(Graphics2D g, int index, Realizer realizer);

    /**
     * The overload is chosen by static type: a Realizer for an edge, RenderFlags for a node.
     */
    void drawElement(Graphics2D g, int index, RenderFlags renderer);
}
