package app.diagram;

import java.awt.Color;

/**
 * Animates the alpha of a realizer's color.
 */
final class FadeRealizer extends BaseAnimation {
    /**
     * Animates the alpha of a realizer's color.
     */
    private final Realizer realizer;
    private final J.value.DoubleValue fadeOut;
    private final J.value.Interpolation interpolation;
    private final RealizerListenerHook listenerHook;
    private Color color;
    private boolean visible;

    /**
     * Creates a new instance with the specified duration.
     * @param realizer the realizer to work with
     * @param fadeOut the value used as the alpha of the realizer's color
     * @param interpolation interpolation updated on every frame
     * @param listener the listener to invoke
     * @param duration the duration for the animation
     * @param listenerHook the hook informed when the animation is prepared
     * and finished
     */
    public FadeRealizer(Realizer realizer, J.value.DoubleValue fadeOut,
                        J.value.Interpolation interpolation,
                        Listener listener, long duration,
                        RealizerListenerHook listenerHook) {
        super(listener, duration);
        this.realizer = realizer;
        this.fadeOut = fadeOut;
        this.interpolation = interpolation;
        this.listenerHook = listenerHook;
        // Snapshot of color and visibility, taken again in prepare so changes made before the
        // animation starts are kept.
        color = realizer.getColor();
        visible = realizer.isVisible();
    }

    @Override
    public void prepare() {
        color = realizer.getColor();
        visible = realizer.isVisible();

        if (listenerHook != null) {
            listenerHook.exclude(realizer);
        }

        super.prepare();
    }

    @Override
    public void update(double ratio) {
        interpolation.interpolate(ratio);
        // The snapshot color is used instead of the realizer's current color, so the faded alpha never
        // feeds into the next frame.
        Color source = color;
        // Alpha is fadeOut times 255, truncated. 0.5 gives 127. A value outside 0..1 makes the
        // Color constructor throw IllegalArgumentException.
        realizer.setColor(new Color(source.getRed(),
                source.getGreen(), source.getBlue(), (int) (fadeOut.getValue() * 255d)));
    }

    @Override
    public void finish() {
        if (listenerHook != null) {
            listenerHook.include(realizer);
        }

        super.finish();
    }

    @Override
    void onPrepare() {
        // Runs only when no listener is set. The realizer starts fully transparent but visible.
        realizer.setColor(new Color(color.getRed(),
                color.getGreen(), color.getBlue(), 0));
        realizer.setVisible(true);
    }

    @Override
    void onFinish() {
        // Restores the color and visibility captured in prepare.
        realizer.setColor(color);
        realizer.setVisible(visible);
    }
}
