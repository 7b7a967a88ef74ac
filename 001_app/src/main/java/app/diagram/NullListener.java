package app.diagram;

/**
 * Base class for defining a custom instance of the <code>Listener</code>
 * interface in an anonymous inner class.
 */
class NullListener implements Listener {
	/**
	 * Both methods do nothing, so subclasses override only the one they need.
	 */
	@Override
	public void prepare() {
	}

	@Override
	public void finish() {
	}
}
