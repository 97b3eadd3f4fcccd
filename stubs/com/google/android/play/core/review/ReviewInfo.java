// Stand-in for the Play In-App Review info: what a review flow request gives, and
// what launching the review flow takes.
package com.google.android.play.core.review;

public final class ReviewInfo {
  private final String packageName;

  ReviewInfo(String packageName) {
    this.packageName = packageName;
  }

  @Override
  public String toString() {
    return "ReviewInfo{" + packageName + "}";
  }
}
