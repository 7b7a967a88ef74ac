package app.diagram;

import java.awt.Color;

/**
 * Animates the alpha of a realizer's color.
 */
final class FadeRealizer extends BaseAnimation {
    /**
     * Animates the alpha of a realizer's color.
     */
    private final Realizer node;
    private final J.value.DoubleValue fadeOut;
    private final J.value.Interpolation interpolation;
    private final RealizerListenerHook listener2;
    private Color color;
    private boolean visible;

    /**
     * Creates a new instance with the specified duration.
     * @param node the node to work with
     * @param fadeOut the value used as the alpha of the node's color
     * @param interpolation interpolation updated on every frame
     * @param listener the listener to invoke
     * @param duration the duration for the animation
     * @param listener2 the hook informed when the animation is prepared
     * and finished
     */
    public FadeRealizer(Realizer node, J.value.DoubleValue fadeOut,
                        J.value.Interpolation interpolation,
                        Listener listener, long duration,
                        RealizerListenerHook listener2) {
        super(listener, duration);
        this.node = node;
        this.fadeOut = fadeOut;
        this.interpolation = interpolation;
        this.listener2 = listener2;
        // Snapshot of color and visibility, taken again in prepare so changes made before the
        // animation starts are kept.
        color = node.getColor();
        visible = node.isVisible();
    }

    @Override
    public void prepare() {
        color = node.getColor();
        visible = node.isVisible();

        if (listener2 != null) {
            listener2.exclude(node);
        }

        super.prepare();
    }

    @Override
    public void update(double ratio) {
        interpolation.interpolate(ratio);
        // The snapshot color is used instead of the node's current color, so the faded alpha never
        // feeds into the next frame.
        Color source = color;
        // Alpha is fadeOut times 255, truncated. 0.5 gives 127. A value outside 0..1 makes the
        // Color constructor throw IllegalArgumentException.
        node.setColor(new Color(source.getRed(),
                source.getGreen(), source.getBlue(), (int) (fadeOut.getValue() * 255d)));
    }

    @Override
    public void finish() {
        if (listener2 != null) {
            listener2.include(node);
        }

        super.finish();
    }

    @Override
    void onPrepare() {
        // Runs only when no listener is set. The node starts fully transparent but visible.
        node.setColor(new Color(color.getRed(),
                color.getGreen(), color.getBlue(), 0));
        node.setVisible(true);
    }

    @Override
    void onFinish() {
        // Restores the color and visibility captured in prepare.
        node.setColor(color);
        node.setVisible(visible);
    }
}
