package app.diagram;

/** Marks the constructor of RendererAdapter that its renderer calls. */
final class RendererAccess {
    private RendererAccess() {
    }
}
