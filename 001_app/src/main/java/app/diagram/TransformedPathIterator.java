package app.diagram;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/** PathIterator over a linked list of path segments, applying a transform. */
final class TransformedPathIterator implements PathIterator {

  /**
   * Current node. null marks the end, so a null head yields an iteration that is already done.
   */
  private PathSegment segment;
  private final AffineTransform transform;
  /**
   * Returned unchecked. Callers must pass PathIterator.WIND_EVEN_ODD or WIND_NON_ZERO.
   */
  private final int winding;

  TransformedPathIterator(PathSegment head, AffineTransform transform, int winding) {
    this.segment = head;
    this.transform = transform;
    this.winding = winding;
  }

  /* -------------------- PathIterator API -------------------- */

  /** Return the coordinates and type of the current path segment in the iteration. */
  public int currentSegment(float[] coords) {
    // After isDone() returns true, both currentSegment overloads and next() throw
    // NullPointerException.
    return segment.currentSegment(coords, transform);
  }

  /** Return the coordinates and type of the current path segment in the iteration. */
  public int currentSegment(double[] coords) {
    return segment.currentSegment(coords, transform);
  }
  
  /** Return the winding rule for determining the interior of the path. */
  public int getWindingRule() {
    return winding;
  }

  /** Tests if all segments have been visited. */
  public boolean isDone() {
    return segment == null;
  }

  /** Moves the iteration to the next segment. */
  public void next() {
    segment = segment.next;
  }
}
