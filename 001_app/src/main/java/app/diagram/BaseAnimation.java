package app.diagram;

/**
 * Base class for animations that implements the common functionality of
 * notifying an event listener.
 */
abstract class BaseAnimation implements J.animation.Animation {
    /**
     * When set, the listener replaces the onPrepare and onFinish hooks rather than running
     * alongside them.
     */
    Listener listener;
    long duration;

    /**
     * Creates a new instance with the given duration.
     *
     * @param listener the listener to inform
     * @param duration the duration for the animation
     */
    BaseAnimation(Listener listener, long duration) {
        // Stores the duration as given, with no range check.
        this.listener = listener;
        this.duration = duration;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void prepare() {
        // A listener returns early here, so a subclass's onPrepare setup is skipped whenever a
        // listener is given.
        if (listener != null) {
            listener.prepare();
            return;
        }

        onPrepare();
    }

    /**
     * Hook run on prepare when no listener is set, allowing subclasses to do
     * their custom action.
     */
    void onPrepare() {
        // by default do nothing
    }

    @Override
    public void finish() {
        // As in prepare, a listener means onFinish never runs.
        if (listener != null) {
            listener.finish();
            return;
        }

        onFinish();
    }

    /**
     * Hook run on finish when no listener is set, allowing subclasses to do
     * their custom action.
     */
    void onFinish() {
        // by default do nothing
    }
}
