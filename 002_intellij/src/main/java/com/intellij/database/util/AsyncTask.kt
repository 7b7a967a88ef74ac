package com.intellij.database.util

import com.intellij.openapi.application.ApplicationManager
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.function.Supplier

/** Work done in the background; what follows it runs once it is done. */
class AsyncTask<T>(private val future: CompletableFuture<T>) {
  /** Runs [action] on [executor] once the task is done, whether it succeeded or failed. */
  fun whenComplete(executor: Executor, action: () -> Unit): AsyncTask<T> = AsyncTask(future.whenCompleteAsync({ _, _ -> action() }, executor))

  /** Waits for the task: its result, or what it failed with, thrown. */
  fun get(): T = try {
    future.get()
  }
  catch (e: ExecutionException) {
    // Rethrows what the work threw instead of the ExecutionException wrapper. Cancellation and
    // interruption pass as they are.
    throw e.cause ?: e
  }

  companion object {
    /**
     * supplyAsync turns an exception from the work into a failed future that get() rethrows.
     */
    @JvmStatic
    fun <T> run(executor: Executor, work: Supplier<T>): AsyncTask<T> = AsyncTask(CompletableFuture.supplyAsync(work, executor))
  }
}

/**
 * Each runnable goes to a pooled thread, and the Future that comes back is dropped.
 */
object AsyncUtil {
  /** The threads that background work runs on: the application's pool. */
  @JvmStatic
  fun getPoolExecutor(): Executor = Executor { ApplicationManager.getApplication().executeOnPooledThread(it) }
}
