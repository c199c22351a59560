package jalrilin.medinexus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens as a user would: typing, tapping, waiting for the portal's answer. */
final class Screens {
    /**
     * Starts the screen with an explicit intent and runs it through create, start and resume.
     */
    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The screen the app opened last, started as the system would start it and left to load. */
    static <T extends Activity> T next(Class<T> screen) {
        // A tap may start several screens. Every pending intent is drained and only the last is
        // checked and started, so no earlier intent is left for the next call.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (Intent later; (later = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intent = later;
        }
        // If nothing was started, the expected class is compared with null and the assertion
        // fails.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return started;
    }

    static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    static String text(Activity screen, int field) {
        return ((TextView) screen.findViewById(field)).getText().toString();
    }

    /** Taps the control, then waits until every portal call it set off has been answered. */
    static void tap(Activity screen, int control) {
        screen.findViewById(control).performClick();
        settle();
    }

    /** Waits until no portal call is outstanding. */
    static void settle() {
        // A showing ProgressDialog is taken to mean a portal call is under way. Only the latest
        // dialog is looked at.
        until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the app's main thread until the condition holds. */
    static void until(BooleanSupplier done) {
        // Idles the main looper every 20 ms so that replies posted from other threads can run. It
        // gives up after 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The app did not get there in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the agreement page finish loading, then accepts it. */
    static void accept(AgreementActivity agreement) {
        WebView page = (WebView) agreement.findViewById(R.id.webView1);
        // Robolectric's WebView loads nothing, so the page-finished callback is called here before
        // Accept is tapped.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        tap(agreement, R.id.btnAccept);
    }

    static String toast() {
        // Gives only the latest toast. Earlier toasts need ShadowToast.showedToast.
        return ShadowToast.getTextOfLatestToast();
    }
}
