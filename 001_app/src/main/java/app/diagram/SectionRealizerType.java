package app.diagram;

/** The section realizer component of a node configuration. */
public interface SectionRealizerType {
}
