// Stand-in for the Firebase provider: gives an instance when asked, so it can be made late.
package com.google.firebase.inject;

public interface Provider<T> {
  T get();
}
