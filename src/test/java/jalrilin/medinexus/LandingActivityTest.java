/*
 * Launches the splash screen as the launcher would and checks what it does as main-looper time
 * passes. With a network it finishes after one second and opens the patient login. With no network
 * it shows a toast, stays open and starts nothing.
 */
package jalrilin.medinexus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
    private LandingActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LandingActivity.class);
        return Robolectric.buildActivity(LandingActivity.class, launcher).setup().get();
    }

    @Test
    public void splashOpensThePatientLoginAfterOneSecond() {
        LandingActivity landing = launch();
        assertFalse(landing.isFinishing());
        // Idling one second of main-looper time runs the delayed hand-off; before that, the splash
        // is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(landing.isFinishing());
        LogintPatientActivity login = Screens.next(LogintPatientActivity.class);
        assertEquals("Unregistered", Screens.text(login, R.id.txtUserName));
    }

    @Test
    public void withoutANetworkTheSplashSaysSoAndStays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing both Wi-Fi and mobile network info makes the device appear offline; five
        // seconds is well past the one-second hand-off, so nothing can still be pending.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        LandingActivity landing = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("No Internet Connection", Screens.toast());
        assertFalse(landing.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
