package app.diagram;

/**
 * Interpolator implementation that is a composition of other interpolators
 * used to implement animations with several interpolations at the same time.
 */
final class CompositeInterpolator implements J.value.Interpolation {
	/**
	 * All four parts receive the same t in a fixed order: first, second, third, fourth.
	 */
	private final J.value.Interpolation first;
	private final J.value.Interpolation second;
	private final J.value.Interpolation third;
	private final J.value.Interpolation fourth;

	/**
	 * Creates a new instance that uses the default interpolations for the
	 * other parts.
	 */
	public CompositeInterpolator(boolean sqrt) {
		// Only the first part depends on sqrt. The other three are shared constants.
		this(new LinearInterpolator(sqrt), DefaultMover.INSTANCE, DefaultBounds.LOWER,
				DefaultBounds.UPPER);
	}

	/**
	 * Creates a new instance that delegates to the given interpolations.
	 */
	public CompositeInterpolator(J.value.Interpolation first,
								 J.value.Interpolation second,
								 J.value.Interpolation third,
								 J.value.Interpolation fourth) {
		// Parts are not checked for null here. A null part fails only when interpolate is called.
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	public void interpolate(double t) {
		first.interpolate(t);
		second.interpolate(t);
		third.interpolate(t);
		fourth.interpolate(t);
	}

}
