package app.diagram;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/** Something painted in a box, such as a port or a label. */
interface PortModel {
    Rectangle getBounds();

    void paint(Graphics2D g);

    void paintAlternate(Graphics2D g);
}
