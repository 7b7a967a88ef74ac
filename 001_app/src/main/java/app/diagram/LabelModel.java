package app.diagram;

/** The label of an edge. */
public interface LabelModel {
}
