// Stand-in for the Firebase app: a name and an application id, and the persistence key built
// from them that names the app's stored data.
package com.google.firebase;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class FirebaseApp {
  private final String name;
  private final String applicationId;

  public FirebaseApp(String name, String applicationId) {
    if (name == null || applicationId == null) {
      throw new NullPointerException("name and application id are required");
    }
    this.name = name;
    this.applicationId = applicationId;
  }

  /**
   * The persistence key: name and application id, each URL-safe base64 without padding, joined by
   * '+'. It holds no '/' and differs for any two apps, so it can be part of a file name.
   */
  public String getPersistenceKey() {
    return encode(name) + "+" + encode(applicationId);
  }

  private static String encode(String text) {
    return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
  }
}
