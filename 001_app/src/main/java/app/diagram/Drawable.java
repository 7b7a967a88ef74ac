package app.diagram;

import java.awt.Graphics2D;

/** Draws a {@link LabelModel} onto a graphics context. */
public interface Drawable {
  /**
   * The caller's Graphics2D is passed directly, so any state an implementation leaves changed
   * affects later drawing.
   */
  void drawOn(LabelModel label, Graphics2D gfx);
}
