/*
 * Shows the user name saved under prefsRegUser and leads on to the patient login when Continue is
 * tapped.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shown once the PIN is set: the registered user name, and Continue to the login.
 */
public class PatientWelcomeNewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_welcome_new);

        // Reads the private prefsMNPatient store; if no name was ever saved, the label is left
        // empty.
        String regUser = getSharedPreferences("prefsMNPatient", MODE_PRIVATE).getString("prefsRegUser", "");
        ((TextView) findViewById(R.id.textViewUsername)).setText(regUser);

        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LogintPatientActivity.class));
                // Finishing removes this screen, so Back from the login does not return to it.
                finish();
            }
        });
    }
}
