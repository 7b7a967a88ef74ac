/*
 * A readable, movable point of two doubles; other packages get one from Points.create, since the
 * constructor is package-private.
 */
package app.geom;

/** A point that can be read and moved. */
public final class PointValue implements MutablePoint, J.value.PointValue {
    private double x;
    private double y;

    PointValue(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
}
