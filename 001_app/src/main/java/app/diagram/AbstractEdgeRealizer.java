package app.diagram;

/**
 * Animation for an edge that updates its state on every frame.
 */
abstract class AbstractEdgeRealizer extends BaseAnimation {
    /**
     * Animates an edge state whose six values are rewritten on every frame.
     */
    final PortModel model;
    final EdgeModel edgeModel;
    final J.value.DoubleValue source;
    final J.value.DoubleValue target;
    final J.value.PointValue sourcePort;
    final J.value.PointValue targetPort;
    final J.value.Interpolation interpolation;
    final RealizerListenerHook listenerHook;
    /**
     * Not assigned in this class. update needs it to be set, and finish resets it to null.
     */
    EdgeState state;
    boolean active;
    LabelModel labelModel;

    /**
     * Creates a new instance with all needed properties.
     *
     * @param sourcePort      position of the source port
     * @param targetPortModel position of the target port
     * @param source          first value written into the state
     * @param target          second value written into the state
     * @param interpolation   interpolation updated on every frame
     * @param listener        the listener to invoke
     * @param duration        the duration for the animation
     * @param listenerHook    the hook informed when the animation finishes
     */
    AbstractEdgeRealizer(PortModel model,
                         EdgeModel edgeModel,
                         J.value.DoubleValue source,
                         J.value.DoubleValue target,
                         J.value.PointValue sourcePort,
                         J.value.PointValue targetPortModel,
                         J.value.Interpolation interpolation,
                         Listener listener,
                         long duration,
                         RealizerListenerHook listenerHook,
                         LabelModel labelModel) {
        super(listener, duration);
        this.model = model;
        this.edgeModel = edgeModel;
        this.source = source;
        this.target = target;
        this.sourcePort = sourcePort;
        // Only the target port is wrapped, bound to this animation. The source port is used as
        // given.
        this.targetPort = new ChildEdgeBinding(this,
                targetPortModel);
        this.interpolation = interpolation;
        this.listenerHook = listenerHook;
        active = true;
        this.labelModel = labelModel;
    }

    @Override
    public void update(double ratio) {
        // Interpolation runs before the values are read, so each frame writes current numbers.
        interpolation.interpolate(ratio);
        applyState(state);
    }

    @Override
    public void finish() {
        if (listenerHook != null) {
            // The hook is told before the state leaves the edge model.
            listenerHook.exclude(state);
        }

        edgeModel.remove(state);
        state = null;
        super.finish();
    }

    /**
     * Writes the current values into the given state.
     */
    void applyState(EdgeState state) {
        // Slot layout: 0 source, 1 target, 2 and 3 source port x and y, 4 and 5 target port x and
        // y.
        EdgeState.getValues(state)[0] = source.getValue();
        EdgeState.getValues(state)[1] = target.getValue();
        EdgeState.getValues(state)[2] = sourcePort.getX();
        EdgeState.getValues(state)[3] = sourcePort.getY();
        EdgeState.getValues(state)[4] = targetPort.getX();
        EdgeState.getValues(state)[5] = targetPort.getY();
    }
}
