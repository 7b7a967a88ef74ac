package app.diagram;

/**
 * A named set of edge services. ContextRegistry fills it from a map keyed by service type; a
 * service left out is null.
 */
final class ServiceContext {
    final String name;
    EdgePainter painter;
    BendPainter bendPainter;
    ArrowPainter arrowPainter;
    HighlightPainter highlightPainter;
    LabelLayoutFactory labelLayoutFactory;
    PathCalculator pathCalculator;
    HitTester hitTester;
    BoundsCalculator boundsCalculator;
    RegionCalculator regionCalculator;
    UserDataHandler userDataHandler;
    BendHandler bendHandler;
    PortHandler portHandler;
    CopyHandler copyHandler;
    ActivationHandler activationHandler;
    SelectionHandler selectionHandler;
    StyleHandler styleHandler;

    /**
     * Only the name is set here; every service stays null until ContextRegistry fills it.
     */
    ServiceContext(String name) {
        this.name = name;
    }
}
