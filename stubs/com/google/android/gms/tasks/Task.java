// Stand-in for the Play services task: work that completes once, with a result or
// a failure, and tells its completion listeners on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Task<T> {
  private final Object lock = new Object();
  private final List<Runnable> waiting = new ArrayList<>();
  private boolean complete;
  private T result;
  private Exception failure;

  Task() {
  }

  /** True once the task has completed with a result, false while running or after a failure. */
  public boolean isSuccessful() {
    synchronized (lock) {
      return complete && failure == null;
    }
  }

  /** The result; throws IllegalStateException while running or after a failure. */
  public T getResult() {
    synchronized (lock) {
      if (!complete) {
        throw new IllegalStateException("Task is not yet complete");
      }
      // A failed task throws IllegalStateException here, where Play services throws
      // RuntimeExecutionException wrapping the failure.
      if (failure != null) {
        throw new IllegalStateException("Task failed", failure);
      }
      return result;
    }
  }

  /** Calls the listener on the main thread when the task completes, or soon if it already has. */
  public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
    whenComplete(() -> listener.onComplete(this));
    return this;
  }

  /**
   * Like addOnCompleteListener(listener), but the listener is dropped when the activity is already destroyed by the
   * time it would run.
   */
  public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
    whenComplete(() -> {
      // Checked only when the listener is about to run; Play services already removes an
      // activity-scoped listener when the activity stops, so a stopped activity that is not
      // destroyed still gets the call here.
      if (!activity.isDestroyed()) {
        listener.onComplete(this);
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
