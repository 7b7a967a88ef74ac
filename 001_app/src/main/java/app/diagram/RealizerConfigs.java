package app.diagram;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds named configurations, each a DiagramSession built from a map keyed by type Class objects;
 * a name maps to at most one session.
 */
public final class RealizerConfigs {
    private final DiagramSession defaultConfig = new DiagramSession("DEFAULT");
    /**
     * Raw HashMap from configuration name to DiagramSession; a null name is accepted as a key like
     * any other.
     */
    Map configs = new HashMap();
    /**
     * Unmodifiable live view of the key set, so callers see later adds and removes but cannot
     * change the map through it.
     */
    Set configNames = Collections.unmodifiableSet(configs.keySet());

    private RealizerConfigs() {
    }

    public Map newMap() {
        return new HashMap();
    }

    /**
     * Replaces any session already stored under the same name. The session copies the values out
     * of realizerMap now, so later changes to the map do not reach it.
     */
    public void addConfig(String confName, Map realizerMap) {
        DiagramSession session = createConfig(confName, realizerMap);
        configs.put(confName,session);
    }

    /**
     * Returns the implementation of the given type in the named configuration,
     * or <code>null</code> if there is none.
     */
    public Object getRealizerFor(String confName, Class realizerClass) {
        // Unlike getConfig, an unknown name yields null here instead of an exception.
        DiagramSession selectedConfig = (DiagramSession) configs.get(confName);
        if (selectedConfig == null) {
            return null;
        } else {
            // Types are compared by identity, so a subclass or implementor of a listed type never
            // matches. Each type Class is loaded on first use and cached in a static field of
            // RealizerFactory, and the checks run in this order.
            if (realizerClass == (RealizerFactory.nodeRealizerTypeClass == null ? RealizerFactory.nodeRealizerTypeClass = RealizerFactory.loadClass("J.X.JM") : RealizerFactory.nodeRealizerTypeClass)) {
                return selectedConfig.model;
            }
            if (realizerClass == (RealizerFactory.edgeRealizerTypeClass == null ? RealizerFactory.edgeRealizerTypeClass = RealizerFactory.loadClass("J.X.ea") : RealizerFactory.edgeRealizerTypeClass)) {
                return selectedConfig.editor;
            }
            if (realizerClass == (RealizerFactory.labelRealizerTypeClass == null ? RealizerFactory.labelRealizerTypeClass = RealizerFactory.loadClass("J.X.lW") : RealizerFactory.labelRealizerTypeClass)) {
                return selectedConfig.layout;
            }
            if (realizerClass == (RealizerFactory.portRealizerTypeClass == null ? RealizerFactory.portRealizerTypeClass = RealizerFactory.loadClass("J.X.OX") : RealizerFactory.portRealizerTypeClass)) {
                return selectedConfig.overlay;
            }
            if (realizerClass == (RealizerFactory.bendRealizerTypeClass == null ? RealizerFactory.bendRealizerTypeClass = RealizerFactory.loadClass("J.X.Oa") : RealizerFactory.bendRealizerTypeClass)) {
                return selectedConfig.cursor;
            }
            if (realizerClass == (RealizerFactory.sectionRealizerTypeClass == null ? RealizerFactory.sectionRealizerTypeClass = RealizerFactory.loadClass("J.X.l_") : RealizerFactory.sectionRealizerTypeClass)) {
                return selectedConfig.viewport;
            }
            if (realizerClass == (RealizerFactory.arrowRealizerTypeClass == null ? RealizerFactory.arrowRealizerTypeClass = RealizerFactory.loadClass("J.X.Od") : RealizerFactory.arrowRealizerTypeClass)) {
                return selectedConfig.tooltip;
            }
            if (realizerClass == (RealizerFactory.groupRealizerTypeClass == null ? RealizerFactory.groupRealizerTypeClass = RealizerFactory.loadClass("J.X.lL") : RealizerFactory.groupRealizerTypeClass)) {
                return selectedConfig.labels;
            }
            if (realizerClass == (RealizerFactory.nodeLayoutTypeClass == null ? RealizerFactory.nodeLayoutTypeClass = RealizerFactory.loadClass("J.X.c2") : RealizerFactory.nodeLayoutTypeClass)) {
                return selectedConfig.undoStack;
            }
            if (realizerClass == (RealizerFactory.edgeLayoutTypeClass == null ? RealizerFactory.edgeLayoutTypeClass = RealizerFactory.loadClass("J.X.lP") : RealizerFactory.edgeLayoutTypeClass)) {
                return selectedConfig.history;
            }
            if (realizerClass == (RealizerFactory.objectStyleTypeClass == null ? RealizerFactory.objectStyleTypeClass = RealizerFactory.loadClass("J.X.lz") : RealizerFactory.objectStyleTypeClass)) {
                return selectedConfig.selection;
            }
            // This check is inverted: a match returns the listener field in the else branch below.
            if (realizerClass != (RealizerFactory.styleContextTypeClass == null ? RealizerFactory.styleContextTypeClass = RealizerFactory.loadClass("J.X.K.X") : RealizerFactory.styleContextTypeClass)) {
                if (realizerClass == (RealizerFactory.textStyleTypeClass == null ? RealizerFactory.textStyleTypeClass = RealizerFactory.loadClass("J.X.WU") : RealizerFactory.textStyleTypeClass)) {
                    return selectedConfig.styles;
                }
                if (realizerClass == (RealizerFactory.realizerListenerTypeClass == null ? RealizerFactory.realizerListenerTypeClass = RealizerFactory.loadClass("J.X.eo") : RealizerFactory.realizerListenerTypeClass)) {
                    return selectedConfig.grid;
                } else if (realizerClass == (RealizerFactory.canvasTypeClass == null ? RealizerFactory.canvasTypeClass = RealizerFactory.loadClass("J.X.KV") : RealizerFactory.canvasTypeClass)) {
                    return selectedConfig.ports;
                } else if (realizerClass == (RealizerFactory.selectionTypeClass == null ? RealizerFactory.selectionTypeClass = RealizerFactory.loadClass("J.X.Kc") : RealizerFactory.selectionTypeClass)) {
                    return selectedConfig.zoomLevel;
                } else if (realizerClass == (RealizerFactory.decorationTypeClass == null ? RealizerFactory.decorationTypeClass = RealizerFactory.loadClass("J.X.Ok") : RealizerFactory.decorationTypeClass)) {
                    return selectedConfig.toolbar;
                } else {
                    // A type that matches none of the checks yields null, the same result as a
                    // type mapped to null.
                    return null;
                }
            } else {
                return selectedConfig.listener;
            }
        }
    }

    DiagramSession getDefaultConfig() {
        return defaultConfig;
    }

    /**
     * Throws IllegalArgumentException for an unknown name, so callers never receive null.
     */
    DiagramSession getConfig(String confName) {
        DiagramSession rc = (DiagramSession) configs.get(confName);
        if (rc == null) {
            throw new IllegalArgumentException("Given configuration for GenericNodeRealizer does not exist: \"" + confName + "\"");
        } else {
            return rc;
        }
    }

    /**
     * An unknown name throws before the factory is touched. The session is compared by identity,
     * so setting the same name twice applies it only once. A name re-added through addConfig holds
     * a new session and is applied again.
     */
    public void setConfig(RealizerFactory factory, String confName) {
        DiagramSession mgr = getConfig(confName);
        if (factory.config != mgr) {
            factory.config = mgr;
            applyConfig(factory);
        }

    }

    public Set getConfigNames() {
        return configNames;
    }

    /**
     * Factories already holding this session keep it. Removing an absent name does nothing.
     */
    public void removeConfig(String configToRemove) {
        configs.remove(configToRemove);
    }

    /**
     * Order: the hook stored in the grid field is told first, then the factory is invalidated and
     * its change is announced. A null grid skips only the hook.
     */
    static void applyConfig(RealizerFactory factory) {
        eo l = factory.config.grid;
        if (l != null) {
            l.onRealizerChanged(factory);
        }

        factory.invalidate();
        factory.notifyChanged();
    }

    /**
     * The session is not stored in configs, so getConfigNames never lists it. It is always
     * applied, even if an equal session is already set.
     */
    static void applyNewConfig(RealizerFactory factory, String realizer, Map configuration) {
        DiagramSession manager = createConfig(realizer, configuration);
        factory.config = manager;
        applyConfig(factory);
    }

    /**
     * Each field is looked up with its type Class as the key. A missing key leaves the field null,
     * and a value of another type throws ClassCastException at its cast.
     */
    private static DiagramSession createConfig(String name, Map configuration) {
        DiagramSession rc = new DiagramSession(name);
        rc.model = (JM) configuration.get((RealizerFactory.nodeRealizerTypeClass == null ? RealizerFactory.nodeRealizerTypeClass = RealizerFactory.loadClass("J.X.JM") : RealizerFactory.nodeRealizerTypeClass));
        rc.editor = (ea) configuration.get((RealizerFactory.edgeRealizerTypeClass == null ? RealizerFactory.edgeRealizerTypeClass = RealizerFactory.loadClass("J.X.ea") : RealizerFactory.edgeRealizerTypeClass));
        rc.layout = (lW) configuration.get((RealizerFactory.labelRealizerTypeClass == null ? RealizerFactory.labelRealizerTypeClass = RealizerFactory.loadClass("J.X.lW") : RealizerFactory.labelRealizerTypeClass));
        rc.overlay = (OX) configuration.get((RealizerFactory.portRealizerTypeClass == null ? RealizerFactory.portRealizerTypeClass = RealizerFactory.loadClass("J.X.OX") : RealizerFactory.portRealizerTypeClass));
        rc.cursor = (Oa) configuration.get((RealizerFactory.bendRealizerTypeClass == null ? RealizerFactory.bendRealizerTypeClass = RealizerFactory.loadClass("J.X.Oa") : RealizerFactory.bendRealizerTypeClass));
        rc.viewport = (l_) configuration.get((RealizerFactory.sectionRealizerTypeClass == null ? RealizerFactory.sectionRealizerTypeClass = RealizerFactory.loadClass("J.X.l_") : RealizerFactory.sectionRealizerTypeClass));
        rc.tooltip = (Od) configuration.get((RealizerFactory.arrowRealizerTypeClass == null ? RealizerFactory.arrowRealizerTypeClass = RealizerFactory.loadClass("J.X.Od") : RealizerFactory.arrowRealizerTypeClass));
        rc.labels = (lL) configuration.get((RealizerFactory.groupRealizerTypeClass == null ? RealizerFactory.groupRealizerTypeClass = RealizerFactory.loadClass("J.X.lL") : RealizerFactory.groupRealizerTypeClass));
        rc.undoStack = (c2) configuration.get((RealizerFactory.nodeLayoutTypeClass == null ? RealizerFactory.nodeLayoutTypeClass = RealizerFactory.loadClass("J.X.c2") : RealizerFactory.nodeLayoutTypeClass));
        rc.history = (lP) configuration.get((RealizerFactory.edgeLayoutTypeClass == null ? RealizerFactory.edgeLayoutTypeClass = RealizerFactory.loadClass("J.X.lP") : RealizerFactory.edgeLayoutTypeClass));
        rc.selection = (lz) configuration.get((RealizerFactory.objectStyleTypeClass == null ? RealizerFactory.objectStyleTypeClass = RealizerFactory.loadClass("J.X.lz") : RealizerFactory.objectStyleTypeClass));
        rc.listener = (J.X.K.X) configuration.get((RealizerFactory.styleContextTypeClass == null ? RealizerFactory.styleContextTypeClass = RealizerFactory.loadClass("J.X.K.X") : RealizerFactory.styleContextTypeClass));
        rc.styles = (WU) configuration.get((RealizerFactory.textStyleTypeClass == null ? RealizerFactory.textStyleTypeClass = RealizerFactory.loadClass("J.X.WU") : RealizerFactory.textStyleTypeClass));
        rc.grid = (eo) configuration.get((RealizerFactory.realizerListenerTypeClass == null ? RealizerFactory.realizerListenerTypeClass = RealizerFactory.loadClass("J.X.eo") : RealizerFactory.realizerListenerTypeClass));
        rc.ports = (KV) configuration.get((RealizerFactory.canvasTypeClass == null ? RealizerFactory.canvasTypeClass = RealizerFactory.loadClass("J.X.KV") : RealizerFactory.canvasTypeClass));
        rc.zoomLevel = (Kc) configuration.get((RealizerFactory.selectionTypeClass == null ? RealizerFactory.selectionTypeClass = RealizerFactory.loadClass("J.X.Kc") : RealizerFactory.selectionTypeClass));
        rc.toolbar = (Ok) configuration.get((RealizerFactory.decorationTypeClass == null ? RealizerFactory.decorationTypeClass = RealizerFactory.loadClass("J.X.Ok") : RealizerFactory.decorationTypeClass));
        return rc;
    }
}
