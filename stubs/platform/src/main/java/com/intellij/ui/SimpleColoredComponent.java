// Stand-in for the IDE platform's com.intellij.ui.SimpleColoredComponent, holding only what this project calls.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.awt.*;

/** An icon followed by text fragments, each painted in its own colour, or all grey while the component is disabled. */
public class SimpleColoredComponent extends JComponent implements ColoredTextContainer {
  private static final int GAP = 4;
  private final SimpleColoredText myText = new SimpleColoredText();
  private Icon myIcon;

  @Override
  public void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes) {
    myText.append(fragment, attributes);
    revalidate();
    repaint();
  }

  public void clear() {
    myText.clear();
    myIcon = null;
    revalidate();
    repaint();
  }

  public void setIcon(@Nullable Icon icon) {
    myIcon = icon;
    revalidate();
    repaint();
  }

  public @Nullable Icon getIcon() {
    return myIcon;
  }

  public @NotNull SimpleColoredText getColoredText() {
    return myText;
  }

  @Override
  public Dimension getPreferredSize() {
    Font font = getFont() != null ? getFont() : new Font(Font.DIALOG, Font.PLAIN, 12);
    FontMetrics fm = getFontMetrics(font);
    int iconWidth = myIcon == null ? 0 : myIcon.getIconWidth() + GAP;
    int iconHeight = myIcon == null ? 0 : myIcon.getIconHeight();
    Insets insets = getInsets();
    return new Dimension(iconWidth + fm.stringWidth(myText.toString()) + insets.left + insets.right + GAP,
                         Math.max(iconHeight, fm.getHeight()) + insets.top + insets.bottom);
  }

  @Override
  protected void paintComponent(Graphics g) {
    Insets insets = getInsets();
    int x = insets.left;
    int height = getHeight() - insets.top - insets.bottom;
    if (myIcon != null) {
      myIcon.paintIcon(this, g, x, insets.top + (height - myIcon.getIconHeight()) / 2);
      x += myIcon.getIconWidth() + GAP;
    }
    if (getFont() != null) g.setFont(getFont());
    FontMetrics fm = g.getFontMetrics();
    int y = insets.top + (height - fm.getHeight()) / 2 + fm.getAscent();
    for (int i = 0; i < myText.getTexts().size(); i++) {
      String text = myText.getTexts().get(i);
      Color color = myText.getAttributes().get(i).getFgColor();
      g.setColor(!isEnabled() ? Color.GRAY : color != null ? color : getForeground());
      g.drawString(text, x, y);
      x += fm.stringWidth(text);
    }
  }

  @Override
  public String toString() {
    return myText.toString();
  }
}
