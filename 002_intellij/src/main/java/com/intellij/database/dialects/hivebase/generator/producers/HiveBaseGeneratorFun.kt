package com.intellij.database.dialects.hivebase.generator.producers

import com.intellij.database.dialects.base.generator.producers.AlterView

/** Hive keeps the comment of a [kind] among its properties: `alter view v set tblproperties ('comment'='...')`. */
internal fun AlterView<*>.hiveCommentStatement(kind: String, propsKeyword: String) {
  newCoding {
    +"alter $kind" + name(toNameScr()) + "set"
    // A missing comment is written as an empty value.
    properties(mapOf("comment" to (to.comment ?: "")), propsKeyword)
  }
}
