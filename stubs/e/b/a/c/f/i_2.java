// Stand-in for the Play services task (e.b.a.c.f.i_2): work that completes once, with a result or
// a failure, and tells its completion listeners on the main thread.
package e.b.a.c.f;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class i_2<T> {
  private final Object lock = new Object();
  private final List<Runnable> waiting = new ArrayList<>();
  private boolean complete;
  private T result;
  private Exception failure;

  i_2() {
  }

  /** True once the task has completed with a result, false while running or after a failure. */
  public boolean e() {
    synchronized (lock) {
      return complete && failure == null;
    }
  }

  /** The result; throws IllegalStateException while running or after a failure. */
  public T b() {
    synchronized (lock) {
      if (!complete) {
        throw new IllegalStateException("Task is not yet complete");
      }
      if (failure != null) {
        throw new IllegalStateException("Task failed", failure);
      }
      return result;
    }
  }

  /** Calls the listener on the main thread when the task completes, or soon if it already has. */
  public i_2<T> a(d_2<T> listener) {
    whenComplete(() -> listener.a(this));
    return this;
  }

  /**
   * Like a(listener), but the listener is dropped when the activity is already destroyed by the
   * time it would run.
   */
  public i_2<T> a(Activity activity, d_2<T> listener) {
    whenComplete(() -> {
      if (!activity.isDestroyed()) {
        listener.a(this);
      }
    });
    return this;
  }

  void complete(T value) {
    finish(value, null);
  }

  void fail(Exception exception) {
    finish(null, exception);
  }

  /** Waits until the task completes; false when the timeout passed first. */
  boolean await(long timeout, TimeUnit unit) throws InterruptedException {
    long deadline = System.nanoTime() + unit.toNanos(timeout);
    synchronized (lock) {
      while (!complete) {
        long left = deadline - System.nanoTime();
        if (left <= 0) {
          return false;
        }
        TimeUnit.NANOSECONDS.timedWait(lock, left);
      }
      return true;
    }
  }

  Exception failure() {
    synchronized (lock) {
      return failure;
    }
  }

  private void finish(T value, Exception exception) {
    List<Runnable> listeners;
    synchronized (lock) {
      if (complete) {
        throw new IllegalStateException("Task is already complete");
      }
      complete = true;
      result = value;
      failure = exception;
      lock.notifyAll();
      listeners = new ArrayList<>(waiting);
      waiting.clear();
    }
    for (Runnable listener : listeners) {
      postToMainThread(listener);
    }
  }

  private void whenComplete(Runnable listener) {
    synchronized (lock) {
      if (!complete) {
        waiting.add(listener);
        return;
      }
    }
    postToMainThread(listener);
  }

  private static void postToMainThread(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
