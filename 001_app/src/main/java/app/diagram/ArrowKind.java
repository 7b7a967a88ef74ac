package app.diagram;

/** The arrow at an end of an edge. */
enum ArrowKind {
    NONE
}
