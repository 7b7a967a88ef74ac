package J.animation;

/**
 * An animation played over its duration: prepared once, updated with the ratio of the time
 * elapsed (0 to 1) on every frame, then finished.
 */
public interface Animation {
    void prepare();

    void update(double ratio);

    void finish();

    long getDuration();
}
