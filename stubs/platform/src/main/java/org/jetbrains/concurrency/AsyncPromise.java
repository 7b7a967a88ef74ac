// Stand-in for the IDE platform's org.jetbrains.concurrency.AsyncPromise, holding only what this project calls.
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

/** A promise that its producer resolves with setResult or rejects with setError; the first call wins. */
public class AsyncPromise<T> implements Promise<T> {
  private final CompletableFuture<T> myFuture = new CompletableFuture<>();

  public void setResult(T result) {
    myFuture.complete(result);
  }

  /**
   * The rejection here is a plain RuntimeException carrying the message, unlike the platform's
   * AsyncPromise, which rejects with its own message error type; as there, it returns false when
   * the promise was already settled.
   */
  public boolean setError(String error) {
    return myFuture.completeExceptionally(new RuntimeException(error));
  }

  public void setError(Throwable error) {
    myFuture.completeExceptionally(error);
  }

  @Override
  public <R> Promise<R> then(Function<? super T, ? extends R> done) {
    AsyncPromise<R> promise = new AsyncPromise<>();
    myFuture.whenComplete((result, error) -> {
      if (error != null) {
        promise.setError(error);
        return;
      }
      try {
        promise.setResult(done.apply(result));
      }
      catch (Throwable t) {
        promise.setError(t);
      }
    });
    return promise;
  }

  @Override
  public <R> Promise<R> thenAsync(Function<? super T, Promise<R>> done) {
    AsyncPromise<R> promise = new AsyncPromise<>();
    then(done).onError(promise::setError).then(inner -> inner.onError(promise::setError).then(result -> {
      promise.setResult(result);
      return null;
    }));
    return promise;
  }

  @Override
  public Promise<T> onError(Consumer<? super Throwable> rejected) {
    myFuture.whenComplete((result, error) -> {
      if (error != null) {
        rejected.accept(error);
      }
    });
    return this;
  }

  @Override
  public T blockingGet(int timeout) throws TimeoutException, ExecutionException {
    try {
      return myFuture.get(timeout, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ExecutionException(e);
    }
  }
}
