/*
 * Shows the region's patient agreement page in the inherited web view; Accept moves to the patient
 * welcome screen and finishes this one, so Back does not return here.
 */
package jalrilin.medinexus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jalrilin.medinexus.businesslayer.Common;

/**
 * The patient agreement shown after a new registration; Accept leads to the contact details.
 */
public class PatientAgreementActivity extends AgreementActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((WebView) findViewById(R.id.webView1)).loadUrl(Common.RegionPatientAgreementUrl());
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), PatientWelcomeActivity.class));
                finish();
            }
        });
    }
}
