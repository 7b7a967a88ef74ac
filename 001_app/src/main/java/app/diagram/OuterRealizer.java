package app.diagram;

/** Owns the node realizer that an animation moves. */
class OuterRealizer {
    final RenderFlags target;

    OuterRealizer(RenderFlags target) {
        this.target = target;
    }
}
