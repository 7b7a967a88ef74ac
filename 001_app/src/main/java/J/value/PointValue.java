package J.value;

/** A point, read when it is needed. */
public interface PointValue {
    double getX();

    double getY();
}
