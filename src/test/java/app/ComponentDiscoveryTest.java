/*
 * A Robolectric test that writes registrar entries into the app's manifest metadata and checks
 * what the discovery call returns. Each entry's key is the prefix followed by a class name, and
 * its value is the registrar interface's name. The entries mix two valid registrars with a class
 * that does not exist and a class that is not a registrar.
 */
package app;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.b.b_2;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.l;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComponentDiscoveryTest {
    private static final String KEY = "com.google.firebase.components:";
    private static final String REGISTRAR = "com.google.firebase.components.ComponentRegistrar";

    /**
     * Second extends First, so both are real registrars that supply no components.
     */
    public static class First implements ComponentRegistrar {
        @Override
        public List<Component<?>> getComponents() {
            return Collections.emptyList();
        }
    }

    public static class Second extends First {
    }

    @Test
    public void declaredRegistrarsAreInstantiatedInOrderAndBadNamesSkipped() {
        Context context = RuntimeEnvironment.getApplication();
        // An empty list is expected while the app has no metadata.
        assertTrue(new l(context).a().isEmpty());

        Bundle metaData = new Bundle();
        metaData.putString(KEY + Second.class.getName(), REGISTRAR);
        metaData.putString(KEY + "no.such.Registrar", REGISTRAR);
        metaData.putString(KEY + String.class.getName(), REGISTRAR);
        metaData.putString(KEY + First.class.getName(), REGISTRAR);
        // Replaces the metadata in the application info that the shadowed package manager returns
        // for this app.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;

        List<ComponentRegistrar> registrars = new l(context).a();
        // Only the two valid classes are expected, First before Second although Second was put in
        // first. One ComponentDiscovery log entry is expected for each skipped name.
        assertEquals(2, registrars.size());
        assertEquals(First.class, registrars.get(0).getClass());
        assertEquals(Second.class, registrars.get(1).getClass());
        assertEquals(2, ShadowLog.getLogsForTag("ComponentDiscovery").size());
        // Two calls with the same context are expected to return the same instance.
        assertSame(b_2.a(context), b_2.a(context));
    }
}
