/*
 * Part of the host, Robolectric, which runs the app on this machine in place of a device (see Screens).
 */
package host;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's resource-name lookup as Android does it: a leading '@' ("@drawable/name", as the app
 * asks getIdentifier) is skipped; Robolectric's port of the lookup answers 0 for it.
 * Registered for every run in robolectric.properties.
 */
@Implements(Resources.class)
public class ResourceNames extends ShadowResources {
    @RealObject
    Resources real;

    @Implementation
    protected int getIdentifier(String name, String type, String pkg) {
        return reflector(Lookup.class, real).getIdentifier(name.startsWith("@") ? name.substring(1) : name, type, pkg);
    }

    @ForType(Resources.class)
    interface Lookup {
        @Direct
        int getIdentifier(String name, String type, String pkg);
    }
}
