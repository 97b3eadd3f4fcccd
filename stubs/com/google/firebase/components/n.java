// Stand-in for the Firebase component factory (com.google.firebase.components.n): makes a
// component's instance from the container.
package com.google.firebase.components;

public interface n<T> {
  T a(q container);
}
