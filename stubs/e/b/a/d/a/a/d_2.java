// Stand-in for the Play In-App Review manager factory (e.b.a.d.a.a.d_2).
package e.b.a.d.a.a;

import android.content.Context;

public final class d_2 {
  private d_2() {
  }

  /** A review manager for the app the context belongs to. */
  public static c_2 a(Context context) {
    return new c_2(context.getPackageName());
  }
}
