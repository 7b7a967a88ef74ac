/*
 * Paints a wrapped PortModel rotated about a mutable center by the angle of a mutable direction
 * vector, and hands both out for callers to update. getBounds returns the rotated enclosing
 * rectangle, written into one reused Rectangle.
 */
package app.diagram;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * A {@link PortModel} that paints another one rotated about its center,
 * following the direction of a point value.
 */
final class RotatedDelegate implements PortModel {
	
	private static final double HALF_PI = 0.5 * Math.PI;
	
	private final Rectangle bounds;
	private final PortModel delegate;
	private final boolean keepUpright;
	
	private app.geom.PointValue center;
	private app.geom.PointValue direction;
	
	RotatedDelegate(PortModel delegate, boolean keepUpright) {
		this.delegate = delegate;
		this.keepUpright = keepUpright;
		final Rectangle nodeBounds = delegate.getBounds();
		center = app.geom.Points.create(
				nodeBounds.getCenterX(), nodeBounds.getCenterY()
		);
		direction = app.geom.Points.create();
		// Every getBounds call overwrites this, so callers should copy it rather than keep it.
		bounds = new Rectangle(nodeBounds);
	}

	public Rectangle getBounds() {
		final Rectangle original = delegate.getBounds();
		final double width = Math.ceil(original.getWidth());
		final double height = Math.ceil(original.getHeight());
		final double cx = center.getX();
		final double cy = center.getY();
		AffineTransform at = new AffineTransform();
		at.translate(cx, cy);
		at.rotate(computeAngle());
		at.translate(-cx, -cy);
		app.util.BoundsUtil.transformBounds(
			cx - width * 0.5,
			cy - height * 0.5,
			width, height, at, bounds
		);
		return bounds;
	}

	public void paint(Graphics2D g) {
		paintRotated(g, false);
	}

	public void paintAlternate(Graphics2D g) {
		paintRotated(g, true);
	}
	
	private void paintRotated(Graphics2D g, boolean useDrawable) {
		final AffineTransform backup = g.getTransform();
		final Rectangle nodeBounds = delegate.getBounds();
		g.translate(center.getX(), center.getY());
		final double angle = computeAngle();
		g.rotate(angle);
		// Moves the delegate's own center to the origin, so after rotation it lands on the current
		// center.
		g.translate(
				-nodeBounds.x - nodeBounds.getWidth() * 0.5, 
				-nodeBounds.y - nodeBounds.getHeight() * 0.5
		);
		if (useDrawable) {
			delegate.paintAlternate(g);
			if (RenderFlags.debug) {
				delegate.paint(g);
			}
		} else {
			delegate.paint(g);
		}
		// Restores the saved transform so later painting is not rotated.
		g.setTransform(backup);
	}
	
	app.geom.MutablePoint getCenter() {
		return center;
	}
	
	app.geom.MutablePoint getDirection() {
		return direction;
	}

	// Angle of the direction; when keeping upright, folded into [-PI/2, PI/2].
	private double computeAngle() {
		double angle = Math.atan2(direction.getY(), direction.getX());
		if (keepUpright) {
			if (angle < -HALF_PI) {
				angle += Math.PI;
				if (!RenderFlags.debug) {
					// After adding PI the angle is already below PI/2, so skipping the upper check
					// changes nothing.
					return angle;
				}
			}
			// Example: direction (-1, 0.1) gives about 3.04, which is above PI/2, so subtracting
			// PI gives about -0.10.
			if (angle > HALF_PI) {
				angle -= Math.PI;
			}
		}
		return angle;					
	}
}
