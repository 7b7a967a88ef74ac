package J.value;

/** A double value, read when it is needed. */
public interface DoubleValue {
    double getValue();
}
