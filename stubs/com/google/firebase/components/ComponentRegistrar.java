// Stand-in for the Firebase component registrar: a library lists the components it adds.
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrar {
  List<Component<?>> getComponents();
}
