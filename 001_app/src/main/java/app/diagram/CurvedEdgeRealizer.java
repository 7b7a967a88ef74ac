package app.diagram;

import java.awt.geom.GeneralPath;

/**
 * Animation that grows an edge along its path by moving bends from a second
 * helper edge to a first one.
 */
final class CurvedEdgeRealizer extends BaseRealizer {
    /**
     * The two end points. The extra slot at index POINT_COUNT holds the middle point.
     */
    private static final int POINT_COUNT = 2;

    private final Realizer realizer;
    private final Realizer sourceCopy;
    private final Realizer targetCopy;
    private final RealizerListenerHook listenerHook;
    private final PathBuilder pathBuilder;
    private final boolean forward;
    private final int startIndex;
    private final int endIndex;
    private final RenderFlags[] points;
    private Realizer[] arms;
    private EdgeModel edgeModel;
    private int steps;
    private boolean visible;

    /**
     * Creates a new instance using the given arguments.
     * @param realizer the edge realizer
     * @param sourceRealizer the realizer whose style is used for the first
     * helper edge
     * @param targetRealizer the realizer whose style is used for the second
     * helper edge
     * @param forward <code>true</code> if the edge should be drawn forwards,
     * <code>false</code> if it should be drawn backwards
     * @param listener the listener to invoke
     * @param duration the duration of the animation
     * @param listenerHook the hook informed about the helper graph
     */
    CurvedEdgeRealizer(Realizer realizer,
                       Realizer sourceRealizer,
                       Realizer targetRealizer,
                       boolean forward,
                       Listener listener,
                       long duration,
                       RealizerListenerHook listenerHook) {
        super(null, !forward, new RenderFlagsPointAdapter(null), EdgeStyle.DEFAULT,
                listener, duration);

        this.realizer = realizer;
        this.sourceCopy = sourceRealizer.createCopy();
        this.targetCopy = targetRealizer.createCopy();
        this.listenerHook = listenerHook;
        pathBuilder = new PathBuilder();
        this.forward = forward;
        // Forward uses start 0 and end 1. Backward swaps them, so the arms and points trade roles.
        this.startIndex = forward ? 0 : 1;
        this.endIndex = forward ? 1 : 0;

        // helper nodes for both end points and the middle point
        points = new RenderFlags[POINT_COUNT + 1];
        for (int i = 0; i < points.length; i++) {
            points[i] = pathBuilder.getNodeRealizer(pathBuilder.createNode());
            // set node size to 1x1
            points[i].setSize(1d, 1d);
        }
        ((RenderFlagsPointAdapter) anchor).setTarget(points[POINT_COUNT]);

        // helper edges from the start point to the middle point and from
        // there to the end point
        arms = new Realizer[POINT_COUNT];
        // The start arm runs from the start point to the moving middle point. The end arm runs
        // from the middle point to the end point.
        arms[startIndex] = pathBuilder.getEdgeRealizer(
                pathBuilder.createEdge(points[startIndex].getNode(),
                        points[POINT_COUNT].getNode()));
        arms[endIndex] = pathBuilder.getEdgeRealizer(pathBuilder.createEdge(
                points[POINT_COUNT].getNode(), points[endIndex].getNode()));
    }

    /**
     * Builds the path of the edge without its arrows.
     */
    protected GeneralPath buildPath() {
        GeneralPath result;
        if (realizer.getSourceArrow() == ArrowKind.NONE &&
                realizer.getTargetArrow() == ArrowKind.NONE) {
            // Without arrows the path is taken as it is. Otherwise they are cleared only for the
            // getPath call and then put back. The result is also stored in path.
            result = realizer.getPath();
        } else {
            ArrowKind sourceArrow = realizer.getSourceArrow();
            ArrowKind targetArrow = realizer.getTargetArrow();

            // remove arrows for path creation
            realizer.setSourceArrow(ArrowKind.NONE);
            realizer.setTargetArrow(ArrowKind.NONE);

            result = realizer.getPath();

            // add the arrows back
            realizer.setSourceArrow(sourceArrow);
            realizer.setTargetArrow(targetArrow);
        }

        return path = result;
    }

    @Override
    public void prepare() {
        // An empty path returns before the edge is hidden and before super.prepare, so the
        // listener is not told either.
        if (buildPath().getCurrentPoint() == null) {
            // nothing to animate without a path
            return;
        }

        visible = realizer.isVisible();
        if (visible) {
            realizer.setVisible(false);
        }

        // switch arrows for backwards draw
        if (!forward) {
            ArrowKind arrowStorage = sourceCopy.getSourceArrow();
            sourceCopy.setSourceArrow(sourceCopy.getTargetArrow());
            sourceCopy.setTargetArrow(arrowStorage);
            arrowStorage = targetCopy.getSourceArrow();
            targetCopy.setSourceArrow(targetCopy.getTargetArrow());
            targetCopy.setTargetArrow(arrowStorage);
        }
        copyRealizer(sourceCopy, arms[startIndex]);
        copyRealizer(targetCopy, arms[endIndex]);
        super.prepare();
        // define node positions
        points[startIndex].setCenter(pathPoints[0].getX(),
                pathPoints[0].getY());
        points[endIndex].setCenter(
                pathPoints[pathPoints.length - 1].getX(),
                pathPoints[pathPoints.length - 1].getY());

        // The middle point starts on the start point, so the start arm begins with zero length.
        points[POINT_COUNT].setCenter(
                points[startIndex].getCenterX(),
                points[startIndex].getCenterY());

        // put the inner points of the path as bends on the second helper edge
        for (int i = 1, n = pathPoints.length - 1; i < n; i++) {
            // All inner points become bends of the end arm, so at first the whole path lies on it.
            // A 5-point path gives 3 bends.
            arms[endIndex].appendBend(pathPoints[i].getX(),
                    pathPoints[i].getY());
        }
        steps = 0;

        // register the helper graph for drawing
        edgeModel = realizer.getModel();
        edgeModel.add(pathBuilder);

        if (listenerHook != null) {
            listenerHook.include(pathBuilder);
        }
    }

    @Override
    public void update(double ratio) {
        // if no path has been created, there is no point in updating
        if (pathPoints == null) {
            return;
        }

        super.update(ratio);
        if (ratio < 1d) {
            // add new items to the edge based on how far in it we are
            while (steps < stepCount) {
                steps++;
                BendPoint bend = arms[endIndex].removeBend(arms[endIndex].getBend(0));
                arms[startIndex].insertBend(bend,
                        arms[startIndex].lastBend(), 0);
            }
        } else {
            // fill the rest of the steps needed
            while (arms[endIndex].bendCount() > 0) {
                BendPoint bend = arms[endIndex].removeBend(arms[endIndex].getBend(0));
                arms[startIndex].insertBend(bend,
                        arms[startIndex].lastBend(), 0);
            }
        }
    }

    @Override
    public void finish() {
        if (pathPoints == null) {
            // no path was created
            super.finish();
            return;
        }

        // Restores the visibility saved in prepare, then removes the helper graph and empties both
        // arms.
        realizer.setVisible(visible);

        if (listenerHook != null) {
            listenerHook.exclude(pathBuilder);
        }

        edgeModel.remove(pathBuilder);
        edgeModel = null;
        for (int i = 0; i < arms.length; i++) {
            arms[i].clearBends();
        }
        super.finish();
    }

    /**
     * Copies the style of one realizer into another.
     */
    private static void copyRealizer(Realizer source, Realizer target) {
        target.setColor(source.getColor());
        target.setLineType(source.getLineType());
        target.setSourceArrow(source.getSourceArrow());
        target.setTargetArrow(source.getTargetArrow());
        target.setVisible(source.isVisible());
        target.setSelected(source.isSelected());
    }
}
