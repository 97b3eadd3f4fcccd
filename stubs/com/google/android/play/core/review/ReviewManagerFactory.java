// Stand-in for the Play In-App Review manager factory.
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
  private ReviewManagerFactory() {
  }

  /** A review manager for the app the context belongs to. */
  public static ReviewManager create(Context context) {
    return new ReviewManager(context.getPackageName());
  }
}
