/*
 * Lets a patient set a PIN of at most four characters, typed twice, and sends it to the "SetPIN"
 * web service with the entity and device IDs kept in the "prefsMNPatient" preferences. Confirm
 * runs CheckPIN, which shows its own error and clears both fields on failure, and only a passing
 * check builds and runs a WebServicesTaskAdv. When the response holds a Message element, its text
 * is shown and the welcome screen replaces this one. Cancel stores "0" as the entity ID and goes
 * back to the patient login screen.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import jalrilin.medinexus.businesslayer.Common;
import jalrilin.medinexus.businesslayer.WebServicesTask;
import jalrilin.medinexus.businesslayer.XMLParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccessCodeActivity extends Activity {
    /**
     * Result of the latest CheckPIN call, rewritten on each Confirm click.
     */
    Boolean success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_code);



        Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                success =CheckPIN();
                    if(success) {
                        SharedPreferences pref =  getSharedPreferences("prefsMNPatient",MODE_PRIVATE);
                        String entID = pref.getString("prefsEntityID","");
                        String devId = pref.getString("prefsDeviceID","");
                        // Both fields are equal once CheckPIN has passed, so the first field's
                        // text is the PIN sent.
                        EditText editTextPIN = (EditText)findViewById(R.id.editTextPIN);
                        String PIN = editTextPIN.getText().toString();

                        // Keys put in parameterList become the named parameters of the "SetPIN"
                        // call; the reply is handled in WebServicesTaskAdv.onPostExecute.
                        WebServicesTaskAdv task = new WebServicesTaskAdv(AccessCodeActivity.this, "SetPIN");
                        task.parameterList.put("EntityID", entID);
                        task.parameterList.put("FacilityID", Common.CUSTOM_FACILITY_ID);
                        task.parameterList.put("DeviceID", devId);
                        task.parameterList.put("PIN", PIN);
                        task.execute();
                    }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ForgotPINActivity treats an entity ID of "0" as an unregistered device, so this
                // blocks PIN recovery until the device registers again; commit writes
                // synchronously, before the next screen starts.
                getSharedPreferences("prefsMNPatient",MODE_PRIVATE).edit().putString("prefsEntityID","0").commit();
                Intent intent = new Intent(getApplicationContext(), LogintPatientActivity.class);
                startActivityForResult(intent, 1000);
                finish();
            }
        });



    }

    /**
     * Returns true only when both fields are non-empty, at most four characters long and equal;
     * every false result also clears both fields. Blank is checked before length, so "" with
     * "12345" reports blank, and length is checked before equality, so "1234" with "12345" reports
     * too long rather than different.
     */
    public Boolean CheckPIN(){
        //Get the values of the PIN fields.
        EditText editTextPIN = (EditText)findViewById(R.id.editTextPIN);
        EditText editTextPIN2 = (EditText)findViewById(R.id.editTextPIN2);
        String PIN1 = editTextPIN.getText().toString();
        String PIN2 = editTextPIN2.getText().toString();

        Boolean b;




        //Check that the PINs are not blank, not too long and the same.
        if(PIN1.length() == 0 || PIN2.length() == 0) {

            Toast.makeText(getApplicationContext(), "PIN cannot be blank.", Toast.LENGTH_LONG).show();
            ClearPINs();
            b = false;
        } else {
            // Length counts characters, not digits: "ab" with "ab" passes, while "12345" with
            // "12345" fails here.
            if(PIN1.length() <= 4 && PIN2.length() <= 4) {
                if (!PIN1.equals(PIN2)) {
                    Toast.makeText(getApplicationContext(), "PIN numbers are different. Please enter the same PIN twice.", Toast.LENGTH_LONG).show();
                    ClearPINs();
                    b = false;
                }else{
                    b = true;
                }
            }else{
                Toast.makeText(getApplicationContext(), "PIN numbers too long. Please enter only 4 digits.", Toast.LENGTH_LONG).show();
                ClearPINs();
                b = false;
            }
        }
        return b;
    }

    /**
     * Empties both PIN fields and drops focus from the second one so the user starts the entry
     * over.
     */
    public void ClearPINs(){
        EditText editTextPIN = (EditText)findViewById(R.id.editTextPIN);
        EditText editTextPIN2 = (EditText)findViewById(R.id.editTextPIN2);
        editTextPIN.setText("");
        editTextPIN2.setText("");
        editTextPIN2.clearFocus();
    }

    private class WebServicesTaskAdv extends WebServicesTask {
        public WebServicesTaskAdv(Activity activity1, String MethodName) {
            super(activity1, MethodName);
        }

        @Override
        protected void onPostExecute(Void result) {
            // The base class handling runs first; the reply text is then read from the inherited
            // strReturnString.
            super.onPostExecute(result);
            Log.d("WS_DEBUG", strReturnString);

            XMLParser objparser = new XMLParser();
            NodeList nl = objparser.getDomElement(strReturnString).getElementsByTagName("Message");
            // If the reply has no Message element, nothing is shown and the user stays on this
            // screen.
            if (nl.getLength() > 0) {
                Element obje = (Element) nl.item(0);
                Toast.makeText(getApplicationContext(), objparser.getElementValue(obje), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getApplicationContext(), PatientWelcomeNewActivity.class);
                startActivity(intent);
                finish();
            }
        }

    }
}
