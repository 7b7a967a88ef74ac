package app.diagram;

import java.beans.PropertyChangeSupport;

/**
 * Realizer of a node whose parts come from a named configuration of {@link RealizerConfigs}. A new
 * realizer starts with the default configuration.
 */
public class RealizerFactory extends RenderFlags {
    /**
     * Shared by all node realizers, so a configuration changed there reaches every node using it.
     */
    private static final RealizerConfigs CONFIGS = new RealizerConfigs();

    DiagramSession config = CONFIGS.getDefaultConfig();
    /** Cleared when the configuration changes: the parts drawn so far are out of date. */
    boolean valid = true;
    /** Listeners told of a new configuration (property "config"). */
    final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    RealizerFactory(Object node) {
        super(node);
    }

    /** Returns the configurations all realizers of this kind share. */
    public static RealizerConfigs getConfigs() {
        return CONFIGS;
    }

    void invalidate() {
        // Only clears the flag; nothing here redraws.
        valid = false;
    }

    void notifyChanged() {
        // Old value null, so an event is fired even when the configuration has not changed.
        changes.firePropertyChange("config", null, config);
    }
}
