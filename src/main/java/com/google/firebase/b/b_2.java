/*
 * Keeps one process-wide instance built from a Context. It is held in an atomic reference so that
 * concurrent first calls all get the same object.
 */
package com.google.firebase.b;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import java.util.concurrent.atomic.AtomicReference;

public final class b_2 {

  private static final AtomicReference<b_2> instance = new AtomicReference<>();

  @SuppressWarnings("UnusedVariable")
  private b_2(Context applicationContext) {
  }

  // The first instance created is kept and returned to every caller.
  public static b_2 a(Context applicationContext) {
    // A new object is built on every call. compareAndSet stores it only while the reference is
    // still null, so objects from later calls are dropped.
    instance.compareAndSet(null, new b_2(applicationContext));
    return instance.get();
  }

  @SuppressWarnings("UnusedVariable")
  public static void a(@NonNull FirebaseApp app) {
  }
}
