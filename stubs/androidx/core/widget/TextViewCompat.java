// Stand-in for AndroidX core's TextViewCompat: only the static methods the game calls, handed on
// to TextView's own autosize support.
package androidx.core.widget;

import android.os.Build;
import android.widget.TextView;

public final class TextViewCompat {
  private TextViewCompat() {
  }

  /**
   * Makes the text size fit the view, from minSize to maxSize in steps of stepSize, all in the
   * given TypedValue unit. Before API 26 TextView has no autosize, and the text keeps its size.
   */
  public static void setAutoSizeTextTypeUniformWithConfiguration(TextView textView, int minSize,
      int maxSize, int stepSize, int unit) {
    // Below API 26 AndroidX still autosizes AppCompat text views; this stub leaves them as they
    // are.
    if (Build.VERSION.SDK_INT >= 26) {
      textView.setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, stepSize, unit);
    }
  }
}
