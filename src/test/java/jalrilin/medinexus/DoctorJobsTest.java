/*
 * Drives the doctor's screens through the Screens helpers under Robolectric. Each step is checked
 * by the next activity started, the last toast and the text on screen. The accounts, reports and
 * messages asserted are those the portal returns for these tests. Several tests set static Common
 * values directly to reach a case, such as a wrong entity or a chosen report.
 */
package jalrilin.medinexus;

import static jalrilin.medinexus.Screens.next;
import static jalrilin.medinexus.Screens.open;
import static jalrilin.medinexus.Screens.tap;
import static jalrilin.medinexus.Screens.text;
import static jalrilin.medinexus.Screens.toast;
import static jalrilin.medinexus.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import jalrilin.medinexus.businesslayer.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The doctors' jobs, from their login, against the stand-in portal. */
@RunWith(RobolectricTestRunner.class)
public class DoctorJobsTest {
    /**
     * Common's fields are static, so they are set before each test rather than left over from the
     * previous one.
     */
    @Before
    public void agreed() {
        Common.CONST_IsAgreementAccepted = true;
        Common.IS_CUSTOM_APP = true;
    }

    /**
     * Fills both fields and taps Login; the caller reads the result from the toast or the next
     * started screen.
     */
    private LoginActivity login(String userName, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.txtUserName, userName);
        type(login, R.id.txtPassword, password);
        tap(login, R.id.btnLogin);
        return login;
    }

    private static void pick(ListView list, int position) {
        // performItemClick needs a row view, so one is built from the adapter for that position,
        // which is also passed as the id; settle then lets the click's work finish.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Screens.settle();
    }

    /**
     * Reads one key from every row; the cast holds only for adapters whose items are maps, such as
     * the SimpleAdapter lists of the inbox and the doctor search.
     */
    private static List<Object> column(ListView list, String key) {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.add(((Map<?, ?>) list.getAdapter().getItem(i)).get(key));
        }
        return values;
    }

    @Test
    public void agreementMustBeLoadedAndAcceptedBeforeTheLogin() {
        Common.CONST_IsAgreementAccepted = false;
        open(LoginActivity.class);
        AgreementActivity agreement = next(AgreementActivity.class);
        // Accept starts disabled, and Back is refused with a toast while the agreement is open.
        assertFalse(agreement.findViewById(R.id.btnAccept).isEnabled());
        agreement.onBackPressed();
        assertEquals("Please accept agreement.", toast());
        assertFalse(agreement.isFinishing());
        Screens.accept(agreement);
        assertTrue(agreement.isFinishing());
        assertTrue(Common.CONST_IsAgreementAccepted);
    }

    @Test
    public void doctorLoginChecksTheFieldsAndThePassword() {
        // The user name is checked before the password, and a wrong password gets the service's
        // message.
        login("", "Ward#2024");
        assertEquals("Enter Username", toast());
        login("hward", "");
        assertEquals("Enter Password", toast());
        login("hward", "Ward#2023");
        assertEquals("Invalid user name or password.", toast());
        login("hward", "Ward#2024");
        assertEquals("Dr Helen Ward", text(next(MainActivity.class), R.id.textViewFullName));
        // A fresh login screen shows the last user name that logged in.
        assertEquals("hward", text(open(LoginActivity.class), R.id.txtUserName));
    }

    @Test
    public void forcedPasswordChangeCanBeCancelledOrDone() {
        // This account must change its password, so the password agreement and then the
        // set-password screen follow the login.
        login("preyes", "Start-2468");
        Screens.accept(next(PwdAgreementActivity.class));
        SetPasswordActivity set = next(SetPasswordActivity.class);
        tap(set, R.id.btnCancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the cancel dialog leaves for the patient login.
        Screens.settle();
        next(LogintPatientActivity.class);

        login("preyes", "Start-2468");
        Screens.accept(next(PwdAgreementActivity.class));
        set = next(SetPasswordActivity.class);
        type(set, R.id.editTextNewPassword, "Reyes#1");
        type(set, R.id.editTextConfirmPassword, "Reyes#2");
        tap(set, R.id.btnSubmit);
        assertEquals("Passwords must be identical", toast());
        int entityId = Common.CONST_EntityID;
        // An unknown entity ID makes the change fail with the service's message and keeps the
        // screen open, so the change is sent for Common.CONST_EntityID.
        Common.CONST_EntityID = 9999;
        type(set, R.id.editTextConfirmPassword, "Reyes#1");
        tap(set, R.id.btnSubmit);
        assertEquals("Password not changed: no such user, or an empty password.", toast());
        assertFalse(set.isFinishing());
        Common.CONST_EntityID = entityId;
        tap(set, R.id.btnSubmit);
        next(MainActivity.class);
        // The new password now logs straight into the inbox.
        login("preyes", "Reyes#1");
        next(MainActivity.class);
    }

    @Test
    public void bothForgotButtonsOpenPasswordRecovery() {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.btnForgetPassword);
        next(RecoverPasswordActivity.class);
        tap(login, R.id.btnForgot);
        next(RecoverPasswordActivity.class);
    }

    @Test
    public void changingTheRegionStoresItAndShowsItsAgreement() {
        tap(open(LoginActivity.class), R.id.btnChangeRegion);
        RegionSelectionActivity regions = next(RegionSelectionActivity.class);
        ListView list = (ListView) regions.findViewById(R.id.listViewRegions);
        // The region list comes from resources, with Australia first.
        assertEquals("Australia", list.getAdapter().getItem(0));
        pick(list, 0);
        assertEquals("0", Common.getPreference(regions, "RegionPosition", "-1"));
        assertEquals("1300000000", Common.REGION_PHONE);
        // The login opens and, with the agreement flag cleared by the pick, goes on to the
        // agreement.
        next(LoginActivity.class);
        next(AgreementActivity.class);
    }

    @Test
    public void inboxOpensAReportAndStepsThroughItsImages() {
        login("hward", "Ward#2024");
        ListView reports = (ListView) next(MainActivity.class).findViewById(R.id.listViewInbox);
        assertEquals(List.of("CT Chest", "MRI Knee"), column(reports, "ReportTitle"));
        pick(reports, 0);
        ShowAttachmentActivity report = next(ShowAttachmentActivity.class);
        assertEquals("Ann Lee", text(report, R.id.textViewPatientName));
        assertEquals("CT Chest", text(report, R.id.textViewReportTitle));
        assertEquals("Image 1 of 3", text(report, R.id.textViewImageIndex));
        // Previous on the first image stays at 1, and three Nexts over three images stop at 3.
        tap(report, R.id.img_prev);
        assertEquals("Image 1 of 3", text(report, R.id.textViewImageIndex));
        for (int i = 0; i < 3; i++) {
            tap(report, R.id.img_next);
        }
        assertEquals("Image 3 of 3", text(report, R.id.textViewImageIndex));
        tap(report, R.id.image1);
        ShowFullImageActivity full = next(ShowFullImageActivity.class);
        // The full view gets the large version of the current image, with the space in its name
        // encoded as %20, and puts that URL into the page it loads.
        assertTrue(full.getIntent().getStringExtra("URL").endsWith("/images/ct%20chest%203%20large.png"));
        assertTrue(shadowOf((android.webkit.WebView) full.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data
                .contains(full.getIntent().getStringExtra("URL")));
    }

    @Test
    public void imageButtonsWaitForTheImagesAndBearAReportWithNone() {
        login("iwardle", "Wardle#2024");
        next(MainActivity.class);
        List<Runnable> held = new ArrayList<>();
        // Background tasks are collected instead of run, so the three taps below happen before any
        // image list has arrived; none may start an activity or fail.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Common.MESSAGE_ReportRefID = "R102";
        ShowAttachmentActivity report = open(ShowAttachmentActivity.class);
        for (int control : new int[] { R.id.img_prev, R.id.img_next, R.id.image1 }) {
            report.findViewById(control).performClick();
        }
        // Restores the normal executor, then runs the held work, after which the single image of
        // R102 is shown.
        ShadowPausedAsyncTask.reset();
        held.forEach(Runnable::run);
        Screens.settle();
        assertEquals("Image 1 of 1", text(report, R.id.textViewImageIndex));
        assertEquals(null, shadowOf(report).getNextStartedActivity());

        Common.MESSAGE_ReportRefID = "R103";
        report = open(ShowAttachmentActivity.class);
        Screens.settle();
        // The exact toast text, trailing space included, for a report with no images; the buttons
        // then do nothing.
        assertEquals("No Attachments ", toast());
        for (int control : new int[] { R.id.img_next, R.id.image1, R.id.img_prev, R.id.image1 }) {
            tap(report, control);
        }
        assertEquals(null, shadowOf(report).getNextStartedActivity());
    }

    @Test
    public void forwardingSendsTheReportToTheChosenDoctor() {
        login("hward", "Ward#2024");
        MainActivity inbox = next(MainActivity.class);
        pick((ListView) inbox.findViewById(R.id.listViewInbox), 1);
        next(ShowAttachmentActivity.class);
        // The inbox is still alive behind the viewer, so its fields are typed into directly; the
        // report forwarded is the one picked, MRI Knee.
        type(inbox, R.id.editTextSurname, "Zz");
        tap(inbox, R.id.btnForward);
        next(SearchDoctorActivity.class);
        assertEquals("No data found.", toast());

        type(inbox, R.id.editTextSurname, "ward");
        tap(inbox, R.id.btnForward);
        // A lower-case partial surname matches both Ward and Wardle.
        assertEquals(List.of("Dr Helen Ward", "Dr Ivan Wardle"), column((ListView) next(SearchDoctorActivity.class).findViewById(R.id.listView1), "FullName"));
        type(inbox, R.id.editTextSurname, "Ng");
        tap(inbox, R.id.btnForward);
        pick((ListView) next(SearchDoctorActivity.class).findViewById(R.id.listView1), 0);
        ForwardMessageActivity forward = next(ForwardMessageActivity.class);
        assertEquals("Dr Helen Ward|Dr Owen Ng|MRI Knee", text(forward, R.id.textViewFrom) + "|"
                + text(forward, R.id.textViewTo) + "|" + text(forward, R.id.textViewReportTitle));
        tap(forward, R.id.imgSubmit);
        // Submitting without a comment is refused; with one, the report is sent and the screen
        // closes.
        assertEquals("Please enter comment.", toast());
        type(forward, R.id.editTextCommnet, "Please review.");
        tap(forward, R.id.imgSubmit);
        assertEquals("Report forwarded to Dr Owen Ng.", toast());
        assertTrue(forward.isFinishing());

        // The receiving doctor's inbox then holds the forwarded report.
        login("ong", "Ng#2024");
        assertEquals(List.of("MRI Knee"), column((ListView) next(MainActivity.class).findViewById(R.id.listViewInbox), "ReportTitle"));
    }

    @Test
    public void logoutAndAnEndedSessionReturnToTheLogin() {
        login("iwardle", "Wardle#2024");
        tap(next(MainActivity.class), R.id.btnLogout);
        next(LogintPatientActivity.class);

        Common.MESSAGE_ReportRefID = "R102";
        // After logout, opening a report gets the timed-out reply and returns to the patient
        // login.
        open(ShowAttachmentActivity.class);
        Screens.settle();
        assertEquals("Session timed out", toast());
        next(LogintPatientActivity.class);
    }
}
