package app.reflect;

/** A sequence of nodes, handed to a realizer backup. */
public interface NodeSequence {
}
