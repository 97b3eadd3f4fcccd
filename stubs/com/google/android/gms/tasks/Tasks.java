// Stand-in for the Play services task helpers: make completed tasks and run work on
// an executor as a task.
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Tasks {
  private Tasks() {
  }

  /** A task already completed with the value. */
  public static <T> Task<T> forResult(T value) {
    Task<T> task = new Task<>();
    task.complete(value);
    return task;
  }

  /**
   * Runs the callable on the executor; the task completes with its result, or fails with what it
   * throws.
   */
  public static <T> Task<T> call(Executor executor, Callable<T> callable) {
    Task<T> task = new Task<>();
    executor.execute(() -> {
      T value;
      try {
        value = callable.call();
      } catch (Exception e) {
        task.fail(e);
        return;
      }
      task.complete(value);
    });
    return task;
  }

  /**
   * Test hook: blocks until the task completes and gives its result. Throws ExecutionException
   * holding the failure, or TimeoutException when the task is still running after the timeout.
   * Unlike the listeners, it needs no main looper.
   */
  public static <T> T await(Task<T> task, long timeout, TimeUnit unit)
      throws ExecutionException, InterruptedException, TimeoutException {
    // Does not check the calling thread, while Play services throws IllegalStateException when
    // await is called on the main thread.
    if (!task.await(timeout, unit)) {
      throw new TimeoutException("Task did not complete within " + timeout + " " + unit);
    }
    Exception failure = task.failure();
    if (failure != null) {
      throw new ExecutionException(failure);
    }
    return task.getResult();
  }
}
