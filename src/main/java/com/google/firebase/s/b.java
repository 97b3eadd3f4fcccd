package com.google.firebase.s;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.o;
import com.google.firebase.components.s;

import java.util.ArrayList;
import java.util.List;

public class b implements s {
  @Override
  public List<o<?>> a(ComponentRegistrar registrar) {
    List<o<?>> components = new ArrayList<>();
    for (o<?> component : registrar.getComponents()) {
      String name = component.c();
      // Components without a name are passed through unwrapped.
      if (name != null) {
        @SuppressWarnings("unchecked")
        o<Object> original = (o<Object>) component;
        component =
            original.a(
                container -> {
                  try {
                    // The finally clause pairs c_2.a(name) with c_2.a() even when the wrapped
                    // factory throws.
                    c_2.a(name);
                    return original.b().a(container);
                  } finally {
                    c_2.a();
                  }
                });
      }
      // Output keeps the registrar's component order.
      components.add(component);
    }
    return components;
  }
}
