package app.diagram;

/** Told when an animation is prepared and when it finishes. */
interface Listener {
    void prepare();

    void finish();
}
