// Stand-in for the Play In-App Review manager (e.b.a.d.a.a.c_2). No review dialog is shown: it
// counts review flow requests and launches, so a test can check that a review was asked for.
package e.b.a.d.a.a;

import android.app.Activity;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class c_2 {
  private static final String TAG = "ReviewManager";
  private static final AtomicInteger requests = new AtomicInteger();
  private static final AtomicInteger launches = new AtomicInteger();

  private final String packageName;

  c_2(String packageName) {
    this.packageName = packageName;
  }

  /** Requests a review flow; the task completes with the review info for launching it. */
  public e.b.a.c.f.i_2<b> a() {
    int count = requests.incrementAndGet();
    Log.i(TAG, "review flow requested for " + packageName + " (" + count + ")");
    return e.b.a.c.f.l.a(new b(packageName));
  }

  /** Launches the review flow over the activity; the task completes when the flow is done. */
  public e.b.a.c.f.i_2<Void> a(Activity activity, b info) {
    if (activity == null || info == null) {
      throw new NullPointerException("activity and review info are required");
    }
    int count = launches.incrementAndGet();
    Log.i(TAG, "review flow launched for " + info.a() + " (" + count + ")");
    return e.b.a.c.f.l.a(null);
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
