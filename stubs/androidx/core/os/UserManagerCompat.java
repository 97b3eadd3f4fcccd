// Stand-in for AndroidX core's user-unlock check: asks android.os.UserManager.
package androidx.core.os;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

public final class UserManagerCompat {
  private UserManagerCompat() {
  }

  /**
   * Tells whether the user is unlocked, so credential-protected storage can be used. Before API 24
   * there is no locked state, and the answer is always true.
   */
  public static boolean isUserUnlocked(Context context) {
    if (Build.VERSION.SDK_INT < 24) {
      return true;
    }
    UserManager userManager = context.getSystemService(UserManager.class);
    return userManager == null || userManager.isUserUnlocked();
  }
}
