/*
 * Turns class names from a name retriever into ComponentRegistrar objects. a() passes the stored
 * context to the retriever and hands the names to instantiate. For each name, instantiate loads
 * the class, checks its type and calls its no-argument constructor, logging each name it drops.
 */
package com.google.firebase.components;

import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Discovers {@link ComponentRegistrar}s by class name and instantiates them. */
public final class l {

  private final Context context;
  private final ComponentDiscovery.RegistrarNameRetriever<Context> retriever;

  public l(Context context) {
    this(context, new n());
  }

  @VisibleForTesting
  private l(Context context, ComponentDiscovery.RegistrarNameRetriever<Context> retriever) {
    this.context = context;
    this.retriever = retriever;
  }

  private static List<ComponentRegistrar> instantiate(List<String> names) {
    List<ComponentRegistrar> result = new ArrayList<>();
    // Output order follows the names list: for names A, B, C where B cannot be loaded, the result
    // is A, C.
    for (String name : names) {
      try {
        Class<?> cls = Class.forName(name);
        // Checking the type first keeps the cast below from failing, so a non-registrar class is
        // logged and skipped.
        if (!ComponentRegistrar.class.isAssignableFrom(cls)) {
          Log.w(
              "ComponentDiscovery",
              String.format(
                  "Class %s is not an instance of %s",
                  name, "com.google.firebase.components.ComponentRegistrar"));
          continue;
        }
        // Only the three caught exception types are absorbed per name; anything else the
        // constructor throws leaves instantiate and ends the whole call.
        ComponentRegistrar componentRegistrar = (ComponentRegistrar) cls.newInstance();
        result.add(componentRegistrar);
      } catch (ClassNotFoundException e) {
        Log.w("ComponentDiscovery", String.format("Class %s is not an found.", name), e);
      } catch (IllegalAccessException e) {
        Log.w("ComponentDiscovery", String.format("Could not instantiate %s.", name), e);
      } catch (InstantiationException e) {
        Log.w("ComponentDiscovery", String.format("Could not instantiate %s.", name), e);
      }
    }
    return result;
  }

  /**
   * Instantiates the {@link ComponentRegistrar}s whose class names the name source returns,
   * using their no argument constructors. Classes that cannot be loaded or instantiated are
   * skipped.
   */
  public final List<ComponentRegistrar> a() {
    return instantiate(retriever.retrieve(context));
  }
}
