package app.diagram;

/** Marks the constructor of ContextRegistry that its owner calls. */
final class ContextRegistryAccess {
    /**
     * Private, so no code outside this class can create an instance.
     */
    private ContextRegistryAccess() {
    }
}
