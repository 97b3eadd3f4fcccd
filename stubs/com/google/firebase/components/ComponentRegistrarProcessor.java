// Stand-in for the Firebase registrar processor: turns a registrar's components into the ones to
// register (com.google.firebase.tracing.ComponentMonitor wraps each factory).
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrarProcessor {
  List<Component<?>> processRegistrar(ComponentRegistrar registrar);
}
