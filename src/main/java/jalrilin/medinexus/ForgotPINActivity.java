/*
 * Recovers a PIN for a registered device: the date field opens DatePickerFragmentNew2 on click,
 * and Confirm sends the facility, stored entity and device IDs and the reformatted birth date to
 * the "ForgotPIN" web service. An entity ID of "0" blocks the request before any call. A Result of
 * "true" opens the password agreement screen; any other Result shows an incorrect date of birth
 * message and keeps the user here. editTextDOB is a public static field, set in onCreate and
 * cleared in onDestroy only while it still belongs to this instance.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import jalrilin.medinexus.businesslayer.Common;
import jalrilin.medinexus.businesslayer.DatePickerFragmentNew2;
import jalrilin.medinexus.businesslayer.WebServicesTask;
import jalrilin.medinexus.businesslayer.XMLParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ForgotPINActivity extends FragmentActivity {
    /**
     * Public static so code outside this instance can reach the date field; it holds a view of
     * this screen until onDestroy.
     */
    public static EditText editTextDOB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pin);

        editTextDOB = (EditText)findViewById(R.id.editTextDOB);

        Button btnConfirm = (Button)findViewById(R.id.btnConfirm);
        Button btnCancel = (Button)findViewById(R.id.btnCancel);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editTextDOB.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Date of birth cannot be blank.", Toast.LENGTH_LONG).show();
                } else {
                    SharedPreferences pref =  getSharedPreferences("prefsMNPatient",MODE_PRIVATE);
                    String devId = pref.getString("prefsDeviceID", "");
                    // A missing entity ID yields "", which is not "0", so the check below lets it
                    // through and the request is sent with an empty ID.
                    String entId = pref.getString("prefsEntityID", "");

                    Log.d("EntId:",entId);

                    // "0" is the value AccessCodeActivity's Cancel stores.
                    if(entId.equals("0")){
                        Toast.makeText(getApplicationContext(), "Cannot recover PIN on unregistered device.", Toast.LENGTH_LONG).show();
                    } else {
                        SimpleDateFormat smd;
                        smd = new SimpleDateFormat("dd/MM/yyyy");
                        // Strict parsing: "31/02/2000" throws and shows the error instead of
                        // rolling over into March.
                        smd.setLenient(false);

                        String strBirthDate;
                        try {
                            Date dt1 = smd.parse(editTextDOB.getText().toString());
                            if (dt1 == null) {
                                Toast.makeText(getApplicationContext(), "Please enter proper Birth Date (dd/mm/yyyy).", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Locale.US keeps ASCII digits; "05/03/1990" becomes
                            // "1990-03-05T00:00:00", the same layout ActivationActivity sends.
                            smd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            strBirthDate = smd.format(dt1) + "T00:00:00";
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Please enter proper Birth Date  (dd/mm/yyyy).", Toast.LENGTH_LONG).show();

                            return;
                        }

                        WebServicesTaskAdv task = new WebServicesTaskAdv(ForgotPINActivity.this, "ForgotPIN");
                        task.parameterList.put("FacilityID", Common.CUSTOM_FACILITY_ID);
                        task.parameterList.put("EntityID", entId);
                        task.parameterList.put("DateOfBirth", strBirthDate);
                        task.parameterList.put("DeviceID", devId);
                        task.execute();

                    }

                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), LogintPatientActivity.class);
                startActivityForResult(intent, 1000);
                finish();
            }
        });

        // Tapping the date field opens the picker.
        editTextDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field lets go of this screen's view, so the finished activity is not held.
        if(editTextDOB!=null && editTextDOB.getContext()==this) editTextDOB=null;
    }

    /**
     * Uses the platform fragment manager, matching the android.app DialogFragment type.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment dp = new DatePickerFragmentNew2();
        dp.show(getFragmentManager(),"datePicker");

    }

    private class WebServicesTaskAdv extends WebServicesTask
    {
        public WebServicesTaskAdv(Activity activity1,String MethodName)
        {
            super(activity1,MethodName);
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            Log.d("WS_DEBUG", strReturnString);
            XMLParser objparser=new XMLParser();
            // A reply with no ForgotPIN element shows nothing and leaves the screen as it is.
            NodeList nl = objparser.getDomElement(strReturnString).getElementsByTagName("ForgotPIN");
            if (nl.getLength() > 0)
            {
                Element obje = (Element) nl.item(0);
                String strResult=objparser.getValue(obje,"Result");
                // Any Result other than "true", empty included, is reported as a wrong date of
                // birth, whatever the server's own message says.
                if(!strResult.equalsIgnoreCase("true")) {
                    Toast.makeText(getApplicationContext(),"PIN recovery failed. Incorrect date of birth.", Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"PIN recovery successful.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), PwdAgreementActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }
}
