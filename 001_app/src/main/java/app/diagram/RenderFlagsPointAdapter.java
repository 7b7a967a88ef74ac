package app.diagram;

/**
 * Exposes a {@link RenderFlags} as a mutable point by delegating to it.
 * The target can be replaced later.
 */
final class RenderFlagsPointAdapter implements app.geom.MutablePoint {

  /**
   * With a null target, setX and setY throw NullPointerException until setTarget supplies one.
   */
  private RenderFlags target;

  /**
   * Creates a new adapter that delegates its calls.
   * The target can later be changed using the setTarget() method.
   *
   * @param target the object to delegate all calls to.
   */
  public RenderFlagsPointAdapter(RenderFlags target) {
    this.target = target;
  }

  /**
   * Delegates this call to the current target.
   */
  public void setX(double value) {
    target.setX(value);
  }

  /**
   * Delegates this call to the current target.
   */
  public void setY(double value) {
    target.setY(value);
  }

  /**
   * Returns the current target.
   */
  public RenderFlags getTarget() {
    return target;
  }

  /**
   * Changes the target.
   */
  public void setTarget(RenderFlags target) {
    // Only later calls go to the new target. Earlier writes stay on the old one.
    this.target = target;
  }
}
