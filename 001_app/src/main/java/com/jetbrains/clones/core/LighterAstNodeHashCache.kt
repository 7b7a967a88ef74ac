package com.jetbrains.clones.core

/**
 * Handed by the duplicate search to a scope's hashOf; the scopes here read nothing from it.
 */
class LighterAstNodeHashCache
