/*
 * Registers the app for a patient from an activation key and a date of birth, sending both, with
 * the facility and device IDs, to the "PatientAppRegistration" web service. The date field opens
 * DatePickerFragmentNew on touch, and the typed dd/MM/yyyy value is rewritten as yyyy-MM-dd with
 * "T00:00:00" appended before sending. When Result is "true", the returned entity ID and username
 * are saved to "prefsMNPatient" and the password agreement screen opens; otherwise part of the raw
 * reply text is shown. editTextDOB is a public static field, set in onCreate and cleared in
 * onDestroy only while it still belongs to this instance.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import jalrilin.medinexus.businesslayer.Common;
import jalrilin.medinexus.businesslayer.DatePickerFragmentNew;
import jalrilin.medinexus.businesslayer.WebServicesTask;
import jalrilin.medinexus.businesslayer.XMLParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivationActivity extends FragmentActivity {
    EditText editTextActivationKey;
    /**
     * Public static so code outside this instance can reach the date field; it holds a view of
     * this screen between onCreate and onDestroy.
     */
    public static EditText editTextDOB;

    /**
     * Opens the picker on finger lift; returning true consumes every touch event, so touches never
     * reach the field itself and the date is set through the picker.
     */
    private View.OnTouchListener otl=new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v,MotionEvent event){
            if(event.getAction()==MotionEvent.ACTION_UP)showDatePickerDialog(v);
            return true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        editTextActivationKey = (EditText)findViewById(R.id.editTextActivationKey);
        editTextDOB = (EditText)findViewById(R.id.editTextDOB);

        // Gives the key field's keyboard a Done action.
        editTextActivationKey.setImeOptions(EditorInfo.IME_ACTION_DONE);

        editTextDOB.setOnTouchListener(otl);


        Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks run in order, so only the first missing value is reported.
                if(editTextActivationKey.length() == 0){
                    Toast.makeText(getApplicationContext(), "Activation key cannot be blank.", Toast.LENGTH_LONG).show();
                } else if(editTextDOB.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Date of birth cannot be blank.", Toast.LENGTH_LONG).show();
                } else{
                    SharedPreferences pref =  getSharedPreferences("prefsMNPatient",MODE_PRIVATE);
                    String devId = pref.getString("prefsDeviceID","");
                    SimpleDateFormat smd;
                    // This format is lenient by default, so an out-of-range day such as
                    // "32/01/2000" rolls over to 1 February 2000 instead of failing.
                    smd = new SimpleDateFormat("dd/MM/yyyy");

                    String strBirthDate;
                    try {
                        // Text that cannot be parsed throws ParseException, which the catch below
                        // turns into the same message as a null result.
                        Date dt1 = smd.parse(editTextDOB.getText().toString());
                        if (dt1 == null) {
                            Toast.makeText(getApplicationContext(), "Please enter proper Birth Date (dd/mm/yyyy).", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Locale.US keeps the output digits ASCII whatever the device locale; for
                        // example "05/03/1990" becomes "1990-03-05T00:00:00".
                        smd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        strBirthDate = smd.format(dt1) + "T00:00:00";
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Please enter proper Birth Date  (dd/mm/yyyy).", Toast.LENGTH_LONG).show();

                        return;
                    }

                    WebServicesTaskAdv task = new WebServicesTaskAdv(ActivationActivity.this, "PatientAppRegistration");
                    task.parameterList.put("FacilityID", Common.CUSTOM_FACILITY_ID);
                    task.parameterList.put("ActivationKey", editTextActivationKey.getText().toString());
                    task.parameterList.put("DateOfBirth", strBirthDate);
                    task.parameterList.put("DeviceID", devId);
                    task.execute();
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




    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field lets go of this screen's view, so the finished activity is not held.
        if(editTextDOB!=null && editTextDOB.getContext()==this) editTextDOB=null;
    }

    /**
     * Uses the platform fragment manager, matching the android.app DialogFragment type, with
     * "datePicker" as its tag.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment dp = new DatePickerFragmentNew();
        dp.show(getFragmentManager(), "datePicker");
    }




    private class WebServicesTaskAdv extends WebServicesTask {
        public WebServicesTaskAdv(Activity activity1, String MethodName) {
            super(activity1, MethodName);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("WS_DEBUG", strReturnString);
            XMLParser objparser = new XMLParser();
            NodeList nl = objparser.getDomElement(strReturnString).getElementsByTagName("PatientAppRegistration");
            if (nl.getLength() > 0) {
                Element obje = (Element) nl.item(0);

                String strResult=objparser.getValue(obje, "Result");
                // Compared case-insensitively; any other value, empty included, takes the failure
                // branch.
                if(!strResult.equalsIgnoreCase("true")) {
                    // Show the raw response text up to the closing registration tag.
                    String strSearch="</PatientAppRegistration>";
                    int tagEndIndex = strReturnString.indexOf(strSearch);
                    // Cuts the raw reply from the fixed offset 24 up to where the closing
                    // registration tag starts, so the toast shows that span of text as it arrived.
                    String sub=strReturnString.substring(24,tagEndIndex);

                    Toast.makeText(getApplicationContext(), sub, Toast.LENGTH_LONG).show();

                }
               else
                {
                    String entID =objparser.getValue(obje, "Entity_ID");
                    String regUser=objparser.getValue(obje, "UserName");
                    // commit writes synchronously, so the saved entity ID and username are in
                    // place before the next screen starts.
                    getSharedPreferences("prefsMNPatient",MODE_PRIVATE).edit().putString("prefsEntityID", entID).
                            putString("prefsRegUser", regUser).commit();


                    Toast.makeText(getApplicationContext(), objparser.getValue(obje, "Message"), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), PwdAgreementActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

}
