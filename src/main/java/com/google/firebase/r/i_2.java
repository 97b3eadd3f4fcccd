package com.google.firebase.r;

/** Publishes the user agent: the libraries in use, as name/version pairs. */
public interface i_2 {
  /** The user agent, such as "fire-core/20.1.0 kotlin/1.8.21". */
  String a();
}
