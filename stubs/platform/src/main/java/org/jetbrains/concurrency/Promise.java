// Stand-in for the IDE platform's org.jetbrains.concurrency.Promise, holding only what this project calls.
package org.jetbrains.concurrency;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

/** A result that comes later, or an error. Callbacks run on the thread that sets it, or at once when it is set. */
public interface Promise<T> {
  /** A promise of done's value for this result; an error passes through. */
  <R> Promise<R> then(Function<? super T, ? extends R> done);

  /** A promise of the result of the promise that done returns; an error passes through. */
  <R> Promise<R> thenAsync(Function<? super T, Promise<R>> done);

  Promise<T> onError(Consumer<? super Throwable> rejected);

  /** The result, waiting at most timeout milliseconds. */
  T blockingGet(int timeout) throws TimeoutException, ExecutionException;
}
