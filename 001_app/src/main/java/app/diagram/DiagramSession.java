package app.diagram;

import app.diagram.style.StyleContext;

/**
 * A named configuration holding one component of each kind.
 */
public final class DiagramSession {
    /**
     * Only uid is final. Every other field starts null and is assigned directly, listener from any
     * package.
     */
    final String uid;

    EdgeRealizerType editor;
    ObjectStyleType selection;
    GroupRealizerType labels;
    NodeRealizerType model;
    LabelRealizerType layout;
    PortRealizerType overlay;
    SectionRealizerType viewport;
    BendRealizerType cursor;
    ArrowRealizerType tooltip;
    NodeLayoutType undoStack;
    EdgeLayoutType history;
    public StyleContext listener;
    TextStyleType styles;
    RealizerListener grid;
    CanvasType ports;
    SelectionType zoomLevel;
    DecorationType toolbar;

    DiagramSession(String uid) {
        this.uid = uid;
    }
}
