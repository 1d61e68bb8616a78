package com.zalmeno.pause;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Android skips a leading '@' in getIdentifier("@raw/name", null, pkg), as RLocationsDialog
 * relies on; Robolectric's binary resources do not, so this strips it and calls the real method.
 */
@Implements(Resources.class)
public class AtSignResourcesShadow extends ShadowResources {
    @RealObject
    Resources realResources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        if (name != null && name.startsWith("@")) {
            name = name.substring(1);
        }
        return reflector(ResourcesReflector.class, realResources).getIdentifier(name, defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
