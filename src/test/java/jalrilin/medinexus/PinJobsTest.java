/*
 * Tests the PIN-mode patient jobs on Robolectric activities: activating the install with a key and
 * birth date, setting a PIN, logging in with it and recovering it. activate walks from the login's
 * New Registration button through ActivationActivity and the password agreement to
 * AccessCodeActivity. setPin types the PIN twice and continues past the welcome screen back to a
 * login screen, and activateWithPin chains the two. An activation leaves the entity id and user
 * name in the app's SharedPreferences. A PIN login or PIN recovery before any activation gets the
 * unregistered-device messages instead.
 */
package jalrilin.medinexus;

import static jalrilin.medinexus.Screens.next;
import static jalrilin.medinexus.Screens.open;
import static jalrilin.medinexus.Screens.tap;
import static jalrilin.medinexus.Screens.text;
import static jalrilin.medinexus.Screens.toast;
import static jalrilin.medinexus.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.ListView;

import jalrilin.medinexus.businesslayer.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The patient's PIN jobs, from a new install, against the stand-in portal. */
@RunWith(RobolectricTestRunner.class)
public class PinJobsTest {
    /**
     * The flags are static and can outlive a test, so PIN mode, the custom app and an accepted
     * agreement are set again before each test, and CONST_ChangePasswordRequired is emptied so no
     * earlier value carries over.
     */
    @Before
    public void pinMode() {
        Common.IS_PIN_LOGIN = true;
        Common.IS_CUSTOM_APP = true;
        Common.CONST_IsAgreementAccepted = true;
        Common.CONST_ChangePasswordRequired = "";
    }

    /** Activates this install for Ann Lee through the login's Activate button. */
    private AccessCodeActivity activate() {
        // In PIN mode the New Registration button opens activation rather than the registration
        // form.
        tap(open(LogintPatientActivity.class), R.id.btnNewRegistration);
        ActivationActivity activation = next(ActivationActivity.class);
        // This key and birth date are the pair the tests treat as correct;
        // activationChecksTheKeyAndBirthDateThenStoresThePatient shows a wrong key with the same
        // date refused.
        type(activation, R.id.editTextActivationKey, "ANN-4411");
        type(activation, R.id.editTextDOB, "07/03/1985");
        tap(activation, R.id.btnConfirm);
        Screens.accept(next(PwdAgreementActivity.class));
        return next(AccessCodeActivity.class);
    }

    private LogintPatientActivity activateWithPin(String pin) {
        return setPin(activate(), pin);
    }

    /**
     * A matching pair leads to the welcome screen, and Continue returns to a login screen, which
     * is handed back so the caller can log in on it.
     */
    private LogintPatientActivity setPin(AccessCodeActivity code, String pin) {
        type(code, R.id.editTextPIN, pin);
        type(code, R.id.editTextPIN2, pin);
        tap(code, R.id.btnConfirm);
        PatientWelcomeNewActivity welcome = next(PatientWelcomeNewActivity.class);
        assertEquals("ann.lee", text(welcome, R.id.textViewUsername));
        tap(welcome, R.id.btnContinue);
        return next(LogintPatientActivity.class);
    }

    @Test
    public void activationChecksTheKeyAndBirthDateThenStoresThePatient() {
        tap(open(LogintPatientActivity.class), R.id.btnNewRegistration);
        ActivationActivity activation = next(ActivationActivity.class);
        tap(activation, R.id.btnConfirm);
        assertEquals("Activation key cannot be blank.", toast());

        // Only an ACTION_UP at point 0,0 is dispatched, which the test expects to open the date
        // picker; settle runs the main looper so the dialog exists before ShadowDialog fetches it.
        activation.findViewById(R.id.editTextDOB).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Screens.settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is March: 7 March 1985, which the field shows
        // day first as "07/03/1985".
        picker.updateDate(1985, 2, 7);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals("07/03/1985", text(activation, R.id.editTextDOB));

        // The date is right now, so only the wrong key can cause this refusal.
        type(activation, R.id.editTextActivationKey, "ANN-0000");
        tap(activation, R.id.btnConfirm);
        assertEquals("Activation key or date of birth is incorrect.", toast());

        type(activation, R.id.editTextActivationKey, "ANN-4411");
        tap(activation, R.id.btnConfirm);
        // The entity id and user name are already stored before the agreement is accepted.
        SharedPreferences prefs = activation.getSharedPreferences("prefsMNPatient", Context.MODE_PRIVATE);
        assertEquals("1001", prefs.getString("prefsEntityID", ""));
        assertEquals("ann.lee", prefs.getString("prefsRegUser", ""));
        Screens.accept(next(PwdAgreementActivity.class));
        next(AccessCodeActivity.class);
    }

    @Test
    public void setPinRefusesDifferingPinsAndSetsMatchingOnes() {
        AccessCodeActivity code = activate();
        // The PINs differ only in their last two digits and are still refused; the joined text of
        // both fields is empty only if each field was cleared.
        type(code, R.id.editTextPIN, "1234");
        type(code, R.id.editTextPIN2, "1243");
        tap(code, R.id.btnConfirm);
        assertEquals("PIN numbers are different. Please enter the same PIN twice.", toast());
        assertEquals("", text(code, R.id.editTextPIN) + text(code, R.id.editTextPIN2));

        // setPin types into this same screen, so the form must still work after a refusal; the
        // login it returns is filled with the activated user name.
        LogintPatientActivity login = setPin(code, "1234");
        assertEquals("ann.lee", text(login, R.id.txtUserName));
    }

    @Test
    public void pinMustBeGivenAndAtMostFourDigits() {
        // Opened directly, with no activation, the screen still applies its blank and length
        // checks.
        AccessCodeActivity code = open(AccessCodeActivity.class);
        tap(code, R.id.btnConfirm);
        assertEquals("PIN cannot be blank.", toast());
        type(code, R.id.editTextPIN, "12345");
        type(code, R.id.editTextPIN2, "12345");
        tap(code, R.id.btnConfirm);
        assertEquals("PIN numbers too long. Please enter only 4 digits.", toast());
        assertEquals("", text(code, R.id.editTextPIN));
    }

    @Test
    public void pinLoginNeedsAnActivatedDeviceAndTheRightPin() {
        // Before any activation in this test, both a PIN login and PIN recovery are refused.
        LogintPatientActivity fresh = open(LogintPatientActivity.class);
        type(fresh, R.id.txtPassword, "1234");
        tap(fresh, R.id.btnLogin);
        assertEquals("Device is unregistered.", toast());
        tap(fresh, R.id.btnForgot);
        ForgotPINActivity forgot = next(ForgotPINActivity.class);
        type(forgot, R.id.editTextDOB, "07/03/1985");
        tap(forgot, R.id.btnConfirm);
        assertEquals("Cannot recover PIN on unregistered device.", toast());

        LogintPatientActivity login = activateWithPin("2580");
        // A wrong PIN is refused and the PIN field is emptied for the next try.
        type(login, R.id.txtPassword, "2581");
        tap(login, R.id.btnLogin);
        assertEquals("Incorrect PIN.", toast());
        assertEquals("", text(login, R.id.txtPassword));

        type(login, R.id.txtPassword, "2580");
        tap(login, R.id.btnLogin);
        // ShadowLog holds every android.util.Log message so far; it is checked after the login tap
        // but before the inbox is built, so the login path must keep the patient's full name out
        // of the log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("Ann Lee")));
        MainActivity inbox = next(MainActivity.class);
        ListView reports = (ListView) inbox.findViewById(R.id.listViewInbox);
        assertEquals(1, reports.getAdapter().getCount());
        // Each adapter item is a Map keyed by field name, here "ReportTitle".
        assertEquals("CT Chest", ((java.util.Map<?, ?>) reports.getAdapter().getItem(0)).get("ReportTitle"));
    }

    @Test
    public void forgotPinNeedsTheBirthDateAndClearsTheOldPin() {
        // This login screen is kept so the old PIN can be tried on it after recovery.
        LogintPatientActivity login = activateWithPin("1357");
        tap(login, R.id.btnForgot);
        ForgotPINActivity forgot = next(ForgotPINActivity.class);
        // A birth date one day off is refused.
        type(forgot, R.id.editTextDOB, "08/03/1985");
        tap(forgot, R.id.btnConfirm);
        assertEquals("PIN recovery failed. Incorrect date of birth.", toast());

        type(forgot, R.id.editTextDOB, "07/03/1985");
        tap(forgot, R.id.btnConfirm);
        assertEquals("PIN recovery successful.", toast());
        next(PwdAgreementActivity.class);

        // The old PIN no longer works, so recovery cleared it.
        type(login, R.id.txtPassword, "1357");
        tap(login, R.id.btnLogin);
        assertEquals("Incorrect PIN.", toast());
    }
}
