/*
 * Static wrapper over android.os.Trace that cuts section names to the length Trace accepts.
 */
package com.google.firebase.tracing;

import android.os.Trace;

/**
 * Marks sections of work in the system trace (android.os.Trace), such as the making of a
 * component. Sections nest per thread: each pushTrace(name) needs its own popTrace() on the
 * same thread.
 */
public final class FirebaseTrace {
  /** The longest section name Trace takes. */
  private static final int MAX_NAME_LENGTH = 127;

  /**
   * A private constructor means no instances can be made.
   */
  private FirebaseTrace() {
  }

  /** Opens a section; a name longer than Trace takes is cut. */
  public static void pushTrace(String name) {
    // A 200-character name keeps only its first 127 characters, while a name of 127 or fewer is
    // used as is.
    String sectionName = name.length() > MAX_NAME_LENGTH ? name.substring(0, MAX_NAME_LENGTH)
        : name;
    Trace.beginSection(sectionName);
  }

  /** Closes the section opened last on this thread. */
  public static void popTrace() {
    Trace.endSection();
  }
}
