/*
 * Stand-in for Firebase's registrar name source, which no served package offers under this name:
 * it gives the class names of the ComponentRegistrars that l instantiates, in the order to use.
 */
package com.google.firebase.components;

import android.content.Context;

import java.util.List;

interface o {
    List<String> a(Context context);
}
