package app.reflect;

/** A sequence of edges, handed to a realizer backup. */
public interface EdgeSequence {
}
