package jalrilin.medinexus.businesslayer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import jalrilin.medinexus.NewRegistrationActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * Opens a date picker on today and writes the picked date as dd/MM/yyyy into the registration's
 * birth-date field.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// The picker opens on today's date.
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// DatePicker months run from 0, hence month + 1: 5 March 2024 arrives as (2024, 2, 5) and
		// is written "05/03/2024". Locale.US keeps the digits ASCII.
		dateField().setText(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year));
	}

	/** The field that takes the picked date. */
	protected EditText dateField() {
		// Subclasses override this to write into another screen's field.
		return NewRegistrationActivity.txtBirthdate;
	}
}
