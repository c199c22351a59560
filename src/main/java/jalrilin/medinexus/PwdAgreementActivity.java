package jalrilin.medinexus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jalrilin.medinexus.businesslayer.Common;

/**
 * The agreement shown before a password or PIN is set. Accept leads to the password screen when
 * the account must change its password, else to the PIN screen.
 */
public class PwdAgreementActivity extends AgreementActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before leaving, so the next screens see the agreement as accepted.
                Common.CONST_IsAgreementAccepted = true;
                // Only the exact lowercase text "true" asks for a new password; "", "True" or
                // anything else leads to the PIN screen.
                Class<?> next = Common.CONST_ChangePasswordRequired.equals("true") ? SetPasswordActivity.class : AccessCodeActivity.class;
                startActivity(new Intent(getApplicationContext(), next));
                finish();
            }
        });
    }
}
