/*
 * Wraps each named component from a registrar so that creating it runs inside a system-trace
 * section carrying its name. Unnamed components pass through unchanged.
 */
package com.google.firebase.tracing;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class ComponentMonitor implements ComponentRegistrarProcessor {
  @Override
  public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
    List<Component<?>> components = new ArrayList<>();
    for (Component<?> component : registrar.getComponents()) {
      String name = component.getName();
      // Components without a name are passed through unwrapped.
      if (name != null) {
        @SuppressWarnings("unchecked")
        Component<Object> original = (Component<Object>) component;
        // The replacement keeps the component's name, as ComponentMonitorTest checks.
        component =
            original.withFactory(
                container -> {
                  try {
                    // The finally clause pairs pushTrace(name) with popTrace() even when the
                    // wrapped factory throws.
                    FirebaseTrace.pushTrace(name);
                    // The original factory is fetched when the component is created, and its
                    // result or exception passes through unchanged.
                    return original.getFactory().create(container);
                  } finally {
                    FirebaseTrace.popTrace();
                  }
                });
      }
      // Output keeps the registrar's component order.
      components.add(component);
    }
    // The returned list has the same size and order as getComponents().
    return components;
  }
}
