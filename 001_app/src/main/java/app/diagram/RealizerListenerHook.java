package app.diagram;

/**
 * Tells the view what an animation takes over for a while (excluded from normal drawing) and what
 * it adds for drawing (included): realizers, helper graphs and edge states.
 */
interface RealizerListenerHook {
    void include(Object drawn);

    void exclude(Object drawn);
}
