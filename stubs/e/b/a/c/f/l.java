// Stand-in for the Play services task helpers (e.b.a.c.f.l): make completed tasks and run work on
// an executor as a task.
package e.b.a.c.f;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class l {
  private l() {
  }

  /** A task already completed with the value. */
  public static <T> i_2<T> a(T value) {
    i_2<T> task = new i_2<>();
    task.complete(value);
    return task;
  }

  /**
   * Runs the callable on the executor; the task completes with its result, or fails with what it
   * throws.
   */
  public static <T> i_2<T> a(Executor executor, Callable<T> callable) {
    i_2<T> task = new i_2<>();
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
  public static <T> T await(i_2<T> task, long timeout, TimeUnit unit)
      throws ExecutionException, InterruptedException, TimeoutException {
    if (!task.await(timeout, unit)) {
      throw new TimeoutException("Task did not complete within " + timeout + " " + unit);
    }
    Exception failure = task.failure();
    if (failure != null) {
      throw new ExecutionException(failure);
    }
    return task.b();
  }
}
