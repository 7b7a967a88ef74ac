package app.diagram;

/** A view showing a diagram. */
public interface DiagramView {
}
