package app.diagram;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/** Paints the elements of a diagram; the index is the element's place in the paint order. */
class DiagramRenderer {
    /** Paints a visible edge along its path, in its color and line type. */
    void paintElement(Graphics2D g, int index, Realizer realizer) {
        // A hidden edge is skipped before g's color or stroke are changed.
        if (realizer.isVisible()) {
            g.setColor(realizer.getColor());
            g.setStroke(realizer.getLineType());
            g.draw(realizer.getPath());
        }
    }

    /** Paints the box of a node. */
    void paintElement(Graphics2D g, int index, RenderFlags node) {
        // Drawn with whatever color and stroke g holds, which may be left over from the last edge
        // painted.
        g.draw(new Rectangle2D.Double(node.x, node.y, node.width, node.height));
    }
}
