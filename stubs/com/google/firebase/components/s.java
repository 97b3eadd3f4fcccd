// Stand-in for the Firebase registrar processor (com.google.firebase.components.s): turns a
// registrar's components into the ones to register (com.google.firebase.s.b wraps each factory).
package com.google.firebase.components;

import java.util.List;

public interface s {
  List<o<?>> a(ComponentRegistrar registrar);
}
