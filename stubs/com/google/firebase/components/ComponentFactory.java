// Stand-in for the Firebase component factory: makes a component's instance from the container.
package com.google.firebase.components;

public interface ComponentFactory<T> {
  T create(ComponentContainer container);
}
