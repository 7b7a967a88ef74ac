// Stand-in for the IDE platform's org.jetbrains.concurrency promise functions, holding only what this project calls.
@file:JvmName("Promises")

package org.jetbrains.concurrency

fun <T> resolvedPromise(result: T): Promise<T> = AsyncPromise<T>().apply { setResult(result) }

/** Resolves with all results in order once every promise is resolved, or with the first error. */
fun <T> all(promises: Collection<Promise<T>>): Promise<List<T>> {
  val result = AsyncPromise<List<T>>()
  val results = promises.toList()
  var left = results.size
  if (left == 0) result.setResult(emptyList())
  for (promise in results) {
    promise.onError { result.setError(it.message ?: it.toString()) }.then {
      val done = synchronized(result) { --left == 0 }
      if (done) result.setResult(results.map { it.blockingGet(0) })
    }
  }
  return result
}
