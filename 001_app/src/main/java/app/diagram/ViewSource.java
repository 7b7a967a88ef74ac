package app.diagram;

/** An object which has a view.
 * This interface should be implemented by classes whose instances have a single view assoc with them.
 */
public interface ViewSource {

  /** Gets the objects's view.* @return a reference to the object's view.
   */
  DiagramView getView ();
}
