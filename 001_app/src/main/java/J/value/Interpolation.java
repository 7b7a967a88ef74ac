package J.value;

/**
 * Brings some state up to date for a point in time, given as a ratio from 0 to 1.
 */
public interface Interpolation {
    void interpolate(double t);
}
