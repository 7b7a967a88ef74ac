package app.diagram;

import java.awt.event.ActionEvent;

/** Receives the actions of its tools. */
interface ActionController {
    void dispatch(byte code, Object source);

    Object sourceOf(ActionEvent evt);
}
