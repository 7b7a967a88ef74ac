package com.intellij.database.util

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicHierarchicalObject
import com.intellij.database.model.basic.BasicModel
import com.intellij.util.containers.JBIterable

object QNameUtil {
  /** The elements of the model at the path: from the root down, at each step the children of that kind and name. */
  @JvmStatic
  fun findByPath(model: BasicModel, path: ObjectPath): JBIterable<BasicElement> {
    var level = listOf<BasicElement>(model.root)
    // The parent chain is collected from the path itself upward, so it is reversed to walk from
    // the root down.
    for (step in generateSequence(path) { it.parent }.toList().asReversed()) {
      // A step that matches nothing leaves the level empty, and every later step then finds
      // nothing; elements that aren't hierarchical contribute no children.
      level = level.flatMap { e -> (e as? BasicHierarchicalObject)?.families.orEmpty().flatten().filter { it.kind == step.kind && it.name == step.name } }
    }
    return JBIterable.from(level)
  }
}
