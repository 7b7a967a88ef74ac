package com.intellij.database.dataSource

/** A setting of a data source or of its driver, stored as text under [key]. */
abstract class DbOptionProvider<T>(val key: String) {
  abstract fun fromText(text: String): T

  companion object {
    /** The option's value set on [owner], or null when it is not set there. */
    @JvmStatic
    fun <T, P : DbOptionProvider<T>> getOptionValue(owner: Any?, cls: Class<P>): T? {
      // A fresh provider on each call, so P needs a no-argument constructor.
      val provider = cls.getDeclaredConstructor().newInstance()
      val text = when (owner) {
        is LocalDataSource -> owner.getAdditionalProperty(provider.key)
        is DatabaseDriver -> owner.getOption(provider.key)
        else -> null
      }
      // An unset option gives null, not a default; fromText only sees text that is set.
      return text?.let { provider.fromText(it) }
    }
  }
}
