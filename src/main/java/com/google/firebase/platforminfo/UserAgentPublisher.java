package com.google.firebase.platforminfo;

/** Publishes the user agent: the libraries in use, as name/version pairs. */
public interface UserAgentPublisher {
  /** The user agent, such as "fire-core/20.1.0 kotlin/1.8.21". */
  String getUserAgent();
}
