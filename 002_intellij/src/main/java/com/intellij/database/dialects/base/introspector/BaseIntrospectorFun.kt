package com.intellij.database.dialects.base.introspector

import com.intellij.database.model.properties.CompositeText
import com.intellij.database.script.SimpleCompositeText

/** A source text read from the server, as one fragment of [kind]. */
fun toCompositeText(text: String, kind: CompositeText.Kind): CompositeText = SimpleCompositeText(text, kind)
