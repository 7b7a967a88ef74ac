package app.diagram;

/** How a traversal moves along a path: DEFAULT goes at constant speed along its length. */
enum EdgeStyle {
    DEFAULT
}
