package app.diagram;

/** The path calculator of the default edge context. */
final class DefaultPathCalculator implements PathCalculator {
}
