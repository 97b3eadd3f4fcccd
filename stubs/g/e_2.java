// Stand-in for the Kotlin runtime's version holder (g.e_2): r is the running Kotlin version, handed
// on to kotlin.KotlinVersion.CURRENT. Without kotlin-stdlib, loading this class fails with
// NoClassDefFoundError, which com.google.firebase.r.f_2 expects.
package g;

import kotlin.KotlinVersion;

public final class e_2 {
  /** The Kotlin version on the class path; toString() gives "major.minor.patch". */
  public static final KotlinVersion r = KotlinVersion.CURRENT;

  private e_2() {
  }
}
