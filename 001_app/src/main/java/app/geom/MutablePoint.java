package app.geom;

/** A point whose coordinates can be set. */
public interface MutablePoint {
    void setX(double x);

    void setY(double y);
}
