package app.diagram;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that forwards its activation to the owning controller.
 */
class ToolAction extends AbstractAction {

    private final ActionController target;

    ToolAction(ActionController target, String name) {
        super(name);
        this.target = target;
    }

    /**
     * Every activation dispatches the fixed code 3, whatever the event's command.
     */
    public void actionPerformed(ActionEvent evt) {
        target.dispatch((byte) 3, target.sourceOf(evt));
    }
}
