package app.diagram;

/** Edge service: creates the label layout of an edge. */
public interface LabelLayoutFactory {
}
