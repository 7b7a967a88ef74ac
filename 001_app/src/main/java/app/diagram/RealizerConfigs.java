/*
 * Keeps named DiagramSession configurations, each built from a map whose keys are type Class
 * objects and whose values are the implementations for those types. Callers fill a map from
 * newMap, register it with addConfig, then either look up single parts with getRealizerFor or bind
 * a factory with setConfig. Binding goes through applyConfig, which tells the session's listener,
 * invalidates the factory and notifies its change. applyNewConfig builds a session and binds it
 * without storing it under its name.
 */
package app.diagram;

import app.diagram.style.StyleContext;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class RealizerConfigs {
    /**
     * Not stored in configs, so it is absent from getConfigNames, and getConfig("DEFAULT") throws
     * unless a configuration of that name has been added.
     */
    private final DiagramSession defaultConfig = new DiagramSession("DEFAULT");
    Map configs = new HashMap();
    /**
     * A read-only live view of the map's keys, so adds and removals show up in it without
     * rebuilding it.
     */
    Set configNames = Collections.unmodifiableSet(configs.keySet());

    RealizerConfigs() {
    }

    /**
     * Returns a fresh empty map for a caller to fill with Class keys before passing it to
     * addConfig.
     */
    public Map newMap() {
        return new HashMap();
    }

    public void addConfig(String confName, Map realizerMap) {
        // The map is read once here; later changes to realizerMap do not reach the stored session.
        DiagramSession session = createConfig(confName, realizerMap);
        // Adding under an existing name replaces the old session. Factories already bound to the
        // old session keep it until setConfig is called again.
        configs.put(confName,session);
    }

    /**
     * Returns the implementation of the given type in the named configuration,
     * or <code>null</code> if there is none.
     */
    public Object getRealizerFor(String confName, Class realizerClass) {
        DiagramSession selectedConfig = (DiagramSession) configs.get(confName);
        // An unknown name gives null instead of the exception that getConfig throws.
        if (selectedConfig == null) {
            return null;
        } else {
            // Types are compared by identity, so a subclass or implementor of a listed type never
            // matches. The checks run in this order.
            if (realizerClass == NodeRealizerType.class) {
                return selectedConfig.nodeRealizer;
            }
            if (realizerClass == EdgeRealizerType.class) {
                return selectedConfig.edgeRealizer;
            }
            if (realizerClass == LabelRealizerType.class) {
                return selectedConfig.labelRealizer;
            }
            if (realizerClass == PortRealizerType.class) {
                return selectedConfig.portRealizer;
            }
            if (realizerClass == BendRealizerType.class) {
                return selectedConfig.bendRealizer;
            }
            if (realizerClass == SectionRealizerType.class) {
                return selectedConfig.sectionRealizer;
            }
            if (realizerClass == ArrowRealizerType.class) {
                return selectedConfig.arrowRealizer;
            }
            if (realizerClass == GroupRealizerType.class) {
                return selectedConfig.groupRealizer;
            }
            if (realizerClass == NodeLayoutType.class) {
                return selectedConfig.nodeLayout;
            }
            if (realizerClass == EdgeLayoutType.class) {
                return selectedConfig.edgeLayout;
            }
            if (realizerClass == ObjectStyleType.class) {
                return selectedConfig.objectStyle;
            }
            // This inverted test only reorders the checks. StyleContext.class still yields
            // styleContext, and any type not listed falls through to null.
            if (realizerClass != StyleContext.class) {
                if (realizerClass == TextStyleType.class) {
                    return selectedConfig.textStyle;
                }
                if (realizerClass == RealizerListener.class) {
                    return selectedConfig.realizerListener;
                } else if (realizerClass == CanvasType.class) {
                    return selectedConfig.canvas;
                } else if (realizerClass == SelectionType.class) {
                    return selectedConfig.selection;
                } else if (realizerClass == DecorationType.class) {
                    return selectedConfig.decoration;
                } else {
                    return null;
                }
            } else {
                return selectedConfig.styleContext;
            }
        }
    }

    DiagramSession getDefaultConfig() {
        return defaultConfig;
    }

    DiagramSession getConfig(String confName) {
        DiagramSession rc = (DiagramSession) configs.get(confName);
        if (rc == null) {
            // Only the named registry is searched, so sessions built by applyNewConfig can never
            // be found here.
            throw new IllegalArgumentException("Given configuration for GenericNodeRealizer does not exist: \"" + confName + "\"");
        } else {
            return rc;
        }
    }

    public void setConfig(RealizerFactory factory, String confName) {
        DiagramSession config = getConfig(confName);
        // The sessions are compared by identity. Setting the same session twice skips invalidation
        // and notification. A name re-added through addConfig holds a new session, so it is
        // applied again.
        if (factory.config != config) {
            factory.config = config;
            applyConfig(factory);
        }

    }

    public Set getConfigNames() {
        return configNames;
    }

    public void removeConfig(String configToRemove) {
        // Factories that hold the removed session keep using it. Only later lookups by this name
        // fail.
        configs.remove(configToRemove);
    }

    /**
     * Order: the hook stored in the realizerListener field is told first, then the factory is
     * invalidated and its change is announced. A null realizerListener skips only the hook.
     */
    static void applyConfig(RealizerFactory factory) {
        RealizerListener listener = factory.config.realizerListener;
        if (listener != null) {
            listener.onRealizerChanged(factory);
        }

        factory.invalidate();
        factory.notifyChanged();
    }

    static void applyNewConfig(RealizerFactory factory, String confName, Map configuration) {
        // The session is bound directly and never put in configs, so confName only labels it.
        factory.config = createConfig(confName, configuration);
        applyConfig(factory);
    }

    private static DiagramSession createConfig(String name, Map configuration) {
        DiagramSession rc = new DiagramSession(name);
        // Every field is read by its Class key. A missing key leaves the field null, and a value
        // of the wrong type throws ClassCastException here. For example, a map holding only
        // EdgeRealizerType.class gives a session where only edgeRealizer is set.
        rc.nodeRealizer = (NodeRealizerType) configuration.get(NodeRealizerType.class);
        rc.edgeRealizer = (EdgeRealizerType) configuration.get(EdgeRealizerType.class);
        rc.labelRealizer = (LabelRealizerType) configuration.get(LabelRealizerType.class);
        rc.portRealizer = (PortRealizerType) configuration.get(PortRealizerType.class);
        rc.bendRealizer = (BendRealizerType) configuration.get(BendRealizerType.class);
        rc.sectionRealizer = (SectionRealizerType) configuration.get(SectionRealizerType.class);
        rc.arrowRealizer = (ArrowRealizerType) configuration.get(ArrowRealizerType.class);
        rc.groupRealizer = (GroupRealizerType) configuration.get(GroupRealizerType.class);
        rc.nodeLayout = (NodeLayoutType) configuration.get(NodeLayoutType.class);
        rc.edgeLayout = (EdgeLayoutType) configuration.get(EdgeLayoutType.class);
        rc.objectStyle = (ObjectStyleType) configuration.get(ObjectStyleType.class);
        rc.styleContext = (StyleContext) configuration.get(StyleContext.class);
        rc.textStyle = (TextStyleType) configuration.get(TextStyleType.class);
        rc.realizerListener = (RealizerListener) configuration.get(RealizerListener.class);
        rc.canvas = (CanvasType) configuration.get(CanvasType.class);
        rc.selection = (SelectionType) configuration.get(SelectionType.class);
        rc.decoration = (DecorationType) configuration.get(DecorationType.class);
        return rc;
    }
}
