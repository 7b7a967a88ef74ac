package com.intellij.database.dataSource

/** A setting of a data source, stored as text under [key]. */
abstract class DbOptionProvider<T>(val key: String) {
  abstract fun fromText(text: String): T

  companion object {
    /** The option's value set on [owner], or null when it is not set there. */
    @JvmStatic
    fun <T, P : DbOptionProvider<T>> getOptionValue(owner: Any?, cls: Class<P>): T? {
      if (owner !is LocalDataSource) return null
      val provider = cls.getDeclaredConstructor().newInstance()
      return owner.getAdditionalProperty(provider.key)?.let { provider.fromText(it) }
    }
  }
}
