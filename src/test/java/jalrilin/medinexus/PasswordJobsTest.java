/*
 * Drives the password-mode patient jobs through real activities under Robolectric, one tap at a
 * time, checking each toast and each screen the app opens next. The private helpers build on one
 * another in order: registration opens the form from the login, register fills and submits it and
 * accepts the agreement, contactDetails continues past the welcome screen, and choosePassword sets
 * a password and reaches the thank-you screen. Each test can therefore start from whichever step
 * it needs. Screens.next must follow the tap that started a screen, because it asserts which
 * activity was started. Shared state lives in Common's static flags and in the accounts the web
 * service holds: a password chosen here is the one a later login must use.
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

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import jalrilin.medinexus.businesslayer.Common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New-patient registration and the patient's password login, against the stand-in portal. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {
    /**
     * Common's fields are static, so a value one test leaves in them can reach the next; each test
     * sets them again before it starts.
     */
    @Before
    public void passwordMode() {
        Common.IS_PIN_LOGIN = false;
        // With this flag on, the New Registration button goes straight to the registration form;
        // facilityLookupFindsTheFacilityAndItsLogo turns it off to reach the practice lookup
        // first.
        Common.IS_CUSTOM_APP = true;
        Common.CONST_IsAgreementAccepted = true;
    }

    /**
     * Starts from a newly opened login screen, so each call begins a registration of its own; next
     * fails unless the tap opened NewRegistrationActivity.
     */
    private NewRegistrationActivity registration() {
        tap(open(LogintPatientActivity.class), R.id.btnNewRegistration);
        return next(NewRegistrationActivity.class);
    }

    /**
     * Types the test patient's details into every field and taps Continue, leaving the accession
     * number to the caller: in these tests ACC1002 matches and ACC9999 does not. The caller checks
     * the toast or the screen that follows.
     */
    private void fill(NewRegistrationActivity form, String accessionNumber) {
        type(form, R.id.txtFirstName, "Ben");
        type(form, R.id.txtSurname, "Carter");
        type(form, R.id.txtBirthdate, "03/05/1990");
        type(form, R.id.txtPatientIdentifire, "P1002");
        type(form, R.id.txtAccessionNumber, accessionNumber);
        tap(form, R.id.btnContinue);
    }

    /** Registers Ben Carter on the given form and accepts the patient agreement. */
    private PatientWelcomeActivity register(NewRegistrationActivity form) {
        fill(form, "ACC1002");
        // The agreement must be accepted before the welcome screen opens; Screens.accept finishes
        // the page load first, then taps Accept.
        Screens.accept(next(PatientAgreementActivity.class));
        return next(PatientWelcomeActivity.class);
    }

    private PatientChangePasswordActivity contactDetails() {
        PatientWelcomeActivity welcome = register(registration());
        tap(welcome, R.id.btnContinue);
        return next(PatientChangePasswordActivity.class);
    }

    /**
     * The same text goes into both fields, so the app's check that they match passes.
     */
    private PatientThankYouActivity choosePassword(String password) {
        PatientChangePasswordActivity form = contactDetails();
        type(form, R.id.txtNewPassword, password);
        type(form, R.id.txtRetypePassword, password);
        tap(form, R.id.btnContinue);
        return next(PatientThankYouActivity.class);
    }

    /**
     * Opens a new login screen for every attempt, so nothing typed in an earlier attempt stays in
     * its fields; the caller checks the outcome.
     */
    private void login(String userName, String password) {
        LogintPatientActivity login = open(LogintPatientActivity.class);
        type(login, R.id.txtUserName, userName);
        type(login, R.id.txtPassword, password);
        tap(login, R.id.btnLogin);
    }

    @Test
    public void facilityLookupFindsTheFacilityAndItsLogo() {
        // With the custom-app flag off, New Registration first opens the practice lookup instead
        // of the registration form.
        Common.IS_CUSTOM_APP = false;
        tap(open(LogintPatientActivity.class), R.id.btnNewRegistration);
        NewPatientActivity lookup = next(NewPatientActivity.class);
        tap(lookup, R.id.btnContinue);
        // An empty id and then an unknown one are each refused with their own toast, and the same
        // lookup screen takes the next id.
        assertEquals("Enter PracticeId", toast());
        type(lookup, R.id.txtPracticeId, "NOPE");
        tap(lookup, R.id.btnContinue);
        assertEquals("No details found.", toast());

        type(lookup, R.id.txtPracticeId, "MNX7");
        tap(lookup, R.id.btnContinue);
        NewRegistrationActivity form = next(NewRegistrationActivity.class);
        assertTrue(text(form, R.id.lblViewNote).contains("Medinexus Imaging"));
        assertTrue(text(form, R.id.lblBottomNote).contains("0299990000"));
        ImageView logo = (ImageView) form.findViewById(R.id.imageViewlogo);
        // The logo arrives after the form has opened, so the main looper runs until the ImageView
        // holds a bitmap; until gives up after 20 seconds.
        Screens.until(() -> logo.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

        tap(register(form), R.id.btnContinue);
        TextView heading = (TextView) next(PatientChangePasswordActivity.class).findViewById(R.id.textViewNewPatient);
        // An alpha of 255 means the heading's text colour is fully opaque.
        assertEquals(255, Color.alpha(heading.getCurrentTextColor()));
    }

    @Test
    public void registrationChecksEachFieldThenMatchesThePatient() {
        NewRegistrationActivity form = registration();
        // Each row pairs the text to type with the toast expected after Continue; fields[i] is the
        // field that row i's text goes into, and 0 means nothing is typed. Trace: row 0 taps
        // Continue on the empty form and expects "Enter First Name"; row 1 types "Ben" and expects
        // "Enter Surname"; row 3 types "1990-05-03" into the birth date and gets the format
        // message; row 4 overwrites it with "03/05/1990" and the check moves on to the patient
        // identifier.
        String[][] steps = { { "", "Enter First Name" }, { "Ben", "Enter Surname" }, { "Carter", "Enter Birthdate" },
                { "1990-05-03", "Please enter proper Birth Date  (dd/mm/yyyy)." }, { "03/05/1990", "Enter Patient Identifier" },
                { "P1002", "Enter Accession Number" } };
        // Both arrays must stay the same length and in step; the birth date appears twice because
        // rows 3 and 4 both write it.
        int[] fields = { 0, R.id.txtFirstName, R.id.txtSurname, R.id.txtBirthdate, R.id.txtBirthdate, R.id.txtPatientIdentifire };
        for (int i = 0; i < steps.length; i++) {
            if (fields[i] != 0) {
                type(form, fields[i], steps[i][0]);
            }
            tap(form, R.id.btnContinue);
            assertEquals(steps[i][1], toast());
        }
        // The only difference from the successful attempt below is the accession number; register
        // then refills this same form with ACC1002 and fails unless the agreement screen opens.
        fill(form, "ACC9999");
        assertEquals("No patient matches the details given.", toast());
        register(form);
    }

    @Test
    public void contactDetailsNeedAValidEmail() {
        PatientWelcomeActivity welcome = register(registration());
        assertEquals("ben.carter", text(welcome, R.id.textViewUsername));
        assertEquals("ben.carter@mail.example", text(welcome, R.id.editTextEmail));
        // An address with nothing after the @ is refused and the welcome screen stays; the valid
        // one is then saved and the toast echoes it back.
        type(welcome, R.id.editTextEmail, "ben.carter@");
        tap(welcome, R.id.btnContinue);
        assertEquals("Please enter a valid email address.", toast());
        type(welcome, R.id.editTextEmail, "ben@home.example");
        tap(welcome, R.id.btnContinue);
        assertEquals("Contact details saved: e-mail ben@home.example.", toast());
        next(PatientChangePasswordActivity.class);
    }

    @Test
    public void newPasswordMustBeTypedTwiceAlike() {
        PatientChangePasswordActivity form = contactDetails();
        type(form, R.id.txtNewPassword, "Ben#2580");
        type(form, R.id.txtRetypePassword, "Ben#2581");
        tap(form, R.id.btnContinue);
        assertEquals("Passwords must be identical", toast());
        // An entity id the service has no account for makes the change fail on the service side;
        // the form must report that reply and stay open. The saved id is put back so
        // choosePassword and later tests use the real one.
        String entityId = Common.REG_V2_EntityID;
        Common.REG_V2_EntityID = "9999";
        type(form, R.id.txtRetypePassword, "Ben#2580");
        tap(form, R.id.btnContinue);
        assertEquals("Password not changed: no such user, or an empty password.", toast());
        assertFalse(form.isFinishing());
        Common.REG_V2_EntityID = entityId;
        // choosePassword starts a fresh registration rather than reusing this form.
        PatientThankYouActivity thanks = choosePassword("Ben#2580");
        assertEquals("ben.carter", text(thanks, R.id.textViewUsername));
    }

    @Test
    public void passwordLoginOpensTheInboxOrTheForcedPasswordChange() {
        choosePassword("Ben#7410");
        login("ben.carter", "Ben#7411");
        assertEquals("Invalid user name or password.", toast());
        login("ben.carter", "Ben#7410");
        next(MainActivity.class);

        // An account holding a temporary password is expected to pass through the password
        // agreement to SetPasswordActivity instead of the inbox.
        login("cara.diaz", "Temp-1357");
        Screens.accept(next(PwdAgreementActivity.class));
        next(SetPasswordActivity.class);
    }

    @Test
    public void recoverPasswordSendsATemporaryOne() throws Exception {
        tap(open(LogintPatientActivity.class), R.id.btnForgot);
        RecoverPasswordActivity recover = next(RecoverPasswordActivity.class);
        tap(recover, R.id.btnSubmit);
        assertEquals("Enter Username", toast());
        type(recover, R.id.txtUserName, "nobody");
        tap(recover, R.id.btnSubmit);
        assertEquals("User name not found.", toast());
        type(recover, R.id.txtUserName, "dan.evans");
        tap(recover, R.id.btnSubmit);
        assertEquals("A temporary password has been sent to your e-mail address.", toast());
        assertTrue(recover.isFinishing());

        // The temporary password reaches the test only through target/portal.log; the loop keeps
        // the last match, so when several mails for this user are present the newest password is
        // used.
        Matcher mail = Pattern.compile("User name: dan.evans\nTemporary password: (\\w+)").matcher(Files.readString(Path.of("target/portal.log")));
        String password = null;
        while (mail.find()) {
            password = mail.group(1);
        }
        login("dan.evans", password);
        // The temporary password logs in but leads to the password agreement, not the inbox.
        next(PwdAgreementActivity.class);
    }
}
