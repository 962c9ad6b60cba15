package standin.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for what a TV's framework configuration gives and the Robolectric host lacks: a TV
 * is never in touch mode (config_defaultInTouchMode false), so a view may take the focus before
 * its window is attached, as the screens ask for it in onCreate. The rest is Robolectric's own.
 */
@Implements(Resources.class)
public class ShadowTvResources extends ShadowResources {
    private static int sDefaultInTouchMode;

    @RealObject
    private Resources mResources;

    @Implementation
    protected boolean getBoolean(int id) {
        if (sDefaultInTouchMode == 0) {
            sDefaultInTouchMode = Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android");
        }
        return id != sDefaultInTouchMode && reflector(ResourcesReflector.class, mResources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
