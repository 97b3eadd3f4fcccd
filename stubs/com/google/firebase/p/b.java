// Stand-in for the Firebase provider (com.google.firebase.p.b): gives an instance when asked, so
// it can be made late.
package com.google.firebase.p;

public interface b<T> {
  T get();
}
