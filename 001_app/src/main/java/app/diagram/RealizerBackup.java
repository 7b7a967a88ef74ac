/*
 * Callback contract with two overloads that take an edge sequence or a node sequence.
 */
package app.diagram;

import app.reflect.EdgeSequence;
import app.reflect.NodeSequence;

/** Callback for backing up realizers. */
public interface RealizerBackup {

  void backupRealizers(EdgeModel graph, EdgeSequence backup);

  void backupRealizers(EdgeModel graph, NodeSequence backup);

}
