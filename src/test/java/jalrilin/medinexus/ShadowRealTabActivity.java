package jalrilin.medinexus;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's TabActivity shadow hands out a new, detached TabHost; this one gives the TabHost of
 * the activity's own layout, as Android does. Registered in robolectric.properties.
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowTabActivity {
    @RealObject
    TabActivity real;

    @Implementation
    @Override
    protected TabHost getTabHost() {
        // @Direct calls TabActivity's own getTabHost and bypasses this shadow. A plain call would
        // land back here and recurse.
        return reflector(Real.class, real).getTabHost();
    }

    @ForType(TabActivity.class)
    interface Real {
        @Direct
        TabHost getTabHost();
    }
}
