// Stand-in for the Play In-App Review manager. No review dialog is shown: it
// counts review flow requests and launches, so a test can check that a review was asked for.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.atomic.AtomicInteger;

public class ReviewManager {
  private static final String TAG = "ReviewManager";
  private static final AtomicInteger requests = new AtomicInteger();
  private static final AtomicInteger launches = new AtomicInteger();

  private final String packageName;

  ReviewManager(String packageName) {
    this.packageName = packageName;
  }

  /** Requests a review flow; the task completes with the review info for launching it. */
  public Task<ReviewInfo> requestReviewFlow() {
    int count = requests.incrementAndGet();
    Log.i(TAG, "review flow requested for " + packageName + " (" + count + ")");
    // Always succeeds, while the Play task can fail with a ReviewException, for instance when the
    // Play Store is missing.
    return Tasks.forResult(new ReviewInfo(packageName));
  }

  /** Launches the review flow over the activity; the task completes when the flow is done. */
  public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
    if (activity == null || info == null) {
      throw new NullPointerException("activity and review info are required");
    }
    int count = launches.incrementAndGet();
    Log.i(TAG, "review flow launched: " + info + " (" + count + ")");
    return Tasks.forResult(null);
  }

  /** Test hook: how many review flows were requested in this process. */
  public static int requestCount() {
    return requests.get();
  }

  /** Test hook: how many review flows were launched in this process. */
  public static int launchCount() {
    return launches.get();
  }

  /** Test hook: sets both counts back to 0. */
  public static void resetCounts() {
    requests.set(0);
    launches.set(0);
  }
}
