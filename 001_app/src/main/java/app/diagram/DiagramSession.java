package app.diagram;

import app.diagram.style.StyleContext;

/**
 * A named configuration holding one component of each kind.
 */
public final class DiagramSession {
    /**
     * Only uid is final. Every other field starts null and is assigned directly, styleContext from any
     * package.
     */
    final String uid;

    EdgeRealizerType edgeRealizer;
    ObjectStyleType objectStyle;
    GroupRealizerType groupRealizer;
    NodeRealizerType nodeRealizer;
    LabelRealizerType labelRealizer;
    PortRealizerType portRealizer;
    SectionRealizerType sectionRealizer;
    BendRealizerType bendRealizer;
    ArrowRealizerType arrowRealizer;
    NodeLayoutType nodeLayout;
    EdgeLayoutType edgeLayout;
    public StyleContext styleContext;
    TextStyleType textStyle;
    RealizerListener realizerListener;
    CanvasType canvas;
    SelectionType selection;
    DecorationType decoration;

    DiagramSession(String uid) {
        this.uid = uid;
    }
}
