package jalrilin.medinexus.businesslayer;

import android.widget.EditText;

import jalrilin.medinexus.ActivationActivity;

/**
 * The date picker of the activation screen's birth-date field.
 */
public class DatePickerFragmentNew extends DatePickerFragment {
	@Override
	protected EditText dateField() {
		// The same dd/MM/yyyy text goes into the activation screen's birth-date field.
		return ActivationActivity.editTextDOB;
	}
}
