package app.diagram;

import java.awt.geom.GeneralPath;

/** Provides the hit test for a realizer's path. */
public interface HitTester {
  /**
   * Both methods take the same arguments, so implementations can share one geometry test.
   */
  boolean hitTest(Realizer edge, BendCollection bends, GeneralPath path, double x, double y);

  int hitSegment(Realizer edge, BendCollection bends, GeneralPath path, double x, double y);
}
