package jalrilin.medinexus.businesslayer;

import android.widget.EditText;

import jalrilin.medinexus.ForgotPINActivity;

/**
 * The date picker of the forgotten-PIN screen's birth-date field.
 */
public class DatePickerFragmentNew2 extends DatePickerFragment {
	@Override
	protected EditText dateField() {
		// The same dd/MM/yyyy text goes into the forgotten-PIN screen's birth-date field.
		return ForgotPINActivity.editTextDOB;
	}
}
