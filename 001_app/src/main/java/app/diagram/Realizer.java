package app.diagram;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

/**
 * Realizer of an edge: its look, its bends, and its path from the center of the source node
 * through the bends to the center of the target node.
 */
class Realizer {
    final RenderFlags source;
    final RenderFlags target;
    /** The graph holding the edge; null for an edge outside one. */
    EdgeModel model;
    /**
     * Kept in path order: source, then each bend, then target.
     */
    private final List<BendPoint> bends = new ArrayList<>();
    private Color color = Color.BLACK;
    private Stroke lineType = new BasicStroke();
    private ArrowKind sourceArrow = ArrowKind.NONE;
    private ArrowKind targetArrow = ArrowKind.NONE;
    private boolean visible = true;
    private boolean selected;

    Realizer(RenderFlags source, RenderFlags target) {
        this.source = source;
        this.target = target;
    }

    Color getColor() {
        return color;
    }

    void setColor(Color color) {
        this.color = color;
    }

    boolean isVisible() {
        return visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    Stroke getLineType() {
        return lineType;
    }

    void setLineType(Stroke lineType) {
        this.lineType = lineType;
    }

    ArrowKind getSourceArrow() {
        return sourceArrow;
    }

    void setSourceArrow(ArrowKind sourceArrow) {
        this.sourceArrow = sourceArrow;
    }

    ArrowKind getTargetArrow() {
        return targetArrow;
    }

    void setTargetArrow(ArrowKind targetArrow) {
        this.targetArrow = targetArrow;
    }

    EdgeModel getModel() {
        return model;
    }

    /** Returns a realizer of the same edge with the same look and bends. */
    Realizer createCopy() {
        Realizer copy = new Realizer(source, target);
        // The model and the Stroke object are shared with the copy. New BendPoints are made, so
        // bends removed from the copy stay in this realizer.
        copy.model = model;
        copy.color = color;
        copy.lineType = lineType;
        copy.sourceArrow = sourceArrow;
        copy.targetArrow = targetArrow;
        copy.visible = visible;
        copy.selected = selected;
        for (BendPoint bend : bends) {
            copy.appendBend(bend.x, bend.y);
        }
        return copy;
    }

    /** Builds the path anew from the node centers and the bends; it is empty without any point. */
    GeneralPath getPath() {
        GeneralPath path = new GeneralPath();
        // A null end is left out. The first bend, or the target, then starts the path through
        // addPoint.
        if (source != null) {
            path.moveTo(source.getCenterX(), source.getCenterY());
        }
        for (BendPoint bend : bends) {
            addPoint(path, bend.x, bend.y);
        }
        if (target != null) {
            addPoint(path, target.getCenterX(), target.getCenterY());
        }
        return path;
    }

    private static void addPoint(GeneralPath path, double x, double y) {
        // The current point is null until the first moveTo, so whichever point comes first starts
        // the path.
        if (path.getCurrentPoint() == null) {
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
    }

    BendPoint appendBend(double x, double y) {
        BendPoint bend = new BendPoint(x, y);
        bends.add(bend);
        return bend;
    }

    BendPoint getBend(int index) {
        // Throws IndexOutOfBoundsException outside 0 to bendCount() - 1.
        return bends.get(index);
    }

    BendPoint removeBend(BendPoint bend) {
        // BendPoint keeps Object's equals, so this removes this very bend. An absent bend changes
        // nothing and is still returned.
        bends.remove(bend);
        return bend;
    }

    /**
     * Inserts a bend after <code>ref</code> when <code>dir</code> is 0, else before it. Without a
     * reference bend, after means at the start and before at the end.
     */
    void insertBend(BendPoint bend, BendPoint ref, int dir) {
        // With bends [a, b]: ref a and dir 0 gives index 1, ref a and dir 1 gives 0, null and dir
        // 0 gives 0, null and dir 1 gives 2. A ref not in the list gives 0 with dir 0 and -1
        // otherwise, which add rejects with IndexOutOfBoundsException.
        int index = ref == null ? (dir == 0 ? 0 : bends.size()) : bends.indexOf(ref) + (dir == 0 ? 1 : 0);
        bends.add(index, bend);
    }

    /** Returns the last bend, or null without bends. */
    BendPoint lastBend() {
        return bends.isEmpty() ? null : bends.get(bends.size() - 1);
    }

    int bendCount() {
        return bends.size();
    }

    void clearBends() {
        bends.clear();
    }
}
