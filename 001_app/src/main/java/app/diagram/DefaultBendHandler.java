package app.diagram;

/** The bend handler of the default edge context. */
final class DefaultBendHandler implements BendHandler {
}
