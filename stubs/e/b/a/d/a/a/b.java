// Stand-in for the Play In-App Review info (e.b.a.d.a.a.b): what a review flow request gives, and
// what launching the review flow takes.
package e.b.a.d.a.a;

public final class b {
  private final String packageName;

  b(String packageName) {
    this.packageName = packageName;
  }

  /** The app the review is for. */
  public String a() {
    return packageName;
  }

  @Override
  public String toString() {
    return "ReviewInfo{" + packageName + "}";
  }
}
