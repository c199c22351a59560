/*
 * Splash screen that resets Common's facility and doctor IDs, checks for a connected Wi-Fi or
 * mobile network, and after one second opens the next screen and finishes. The saved
 * RegionPosition is read and logged but then replaced by 1, so the branch that opens
 * RegionSelectionActivity is never taken. The taken branch fills Common's region URL, phone and
 * email and marks the agreement accepted before opening the patient login. Without a connection it
 * shows a toast and stays on this screen.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import jalrilin.medinexus.businesslayer.Common;

public class LandingActivity extends Activity {
    ProgressDialog dialog;
    /**
     * Chooses the patient login over LoginActivity; nothing here changes it, so the patient login
     * always opens.
     */
    Boolean isPatientLogin = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);

        Common.CONST_FacilityID = 0;
        Common.CONST_DoctorID = 0;


        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Either lookup can return null, hence the null checks before isConnected.
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo datac = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if ((wifi != null && wifi.isConnected()) || (datac != null && datac.isConnected()))
        {
            // The runnable runs on the main thread after 1000 ms, which is how long the splash
            // stays up.
            new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

                @Override
                public void run() {

                    // "-1" is the fallback when no region has been saved, which the branch below
                    // treats as "not selected".
                    int intRegionPosition = Integer.parseInt(Common.getPreference(LandingActivity.this, "RegionPosition", "-1"));

                    Log.d("intRegionPosition", "" + intRegionPosition);

                    // The stored region is overridden; routing always goes to login.
                    intRegionPosition = 1;

                    if (intRegionPosition < 0) { // if not region selected.
                        Intent mainIntent = new Intent(LandingActivity.this, RegionSelectionActivity.class);
                        startActivity(mainIntent);
                        finish();
                    } else {               // if region has been selected, then skip directly to login.
                        // Set before login opens so the agreement screen is skipped.
                        Common.CONST_IsAgreementAccepted = true;  //skip showing agreement for a region which has already been agreed to.
                        // The region endpoint and contact details are placed in Common before the
                        // login screen starts, since the values are set here and not loaded from
                        // the saved region.
                        Common.REGION_URL = "https://portal.service.example/test/ht/portalwebservice.asmx";
                        Common.REGION_PHONE = "1300000000";
                        Common.REGION_EMAIL = "help@service.example";
                        Intent mainIntent = new Intent(LandingActivity.this, isPatientLogin ? LogintPatientActivity.class : LoginActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                }
            }, 1000);
        }
        else
        {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }



    }




}
