/*
 * Stand-in for Firebase's default registrar name source, which no served package offers under
 * this name: the served ComponentDiscovery's own retriever reads a service's meta-data instead.
 * It reads the registrars the app declares as application meta-data: each key is
 * "com.google.firebase.components:" followed by a class name, with the value
 * "com.google.firebase.components.ComponentRegistrar". The names come sorted.
 */
package com.google.firebase.components;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class n implements ComponentDiscovery.RegistrarNameRetriever<Context> {
    private static final String PREFIX = "com.google.firebase.components:";
    private static final String VALUE = "com.google.firebase.components.ComponentRegistrar";

    @Override
    public List<String> retrieve(Context context) {
        List<String> names = new ArrayList<>();
        Bundle metaData;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("ComponentDiscovery", "Application info not found.", e);
            return names;
        }
        if (metaData == null) {
            return names;
        }
        for (String key : metaData.keySet()) {
            if (key.startsWith(PREFIX) && VALUE.equals(metaData.get(key))) {
                names.add(key.substring(PREFIX.length()));
            }
        }
        Collections.sort(names);
        return names;
    }
}
