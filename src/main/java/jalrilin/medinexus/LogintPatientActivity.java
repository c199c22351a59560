/*
 * Patient login screen that works in one of two modes chosen by Common.IS_PIN_LOGIN: a PIN login
 * tied to this device, or a username and password login. onResume creates a random device ID and
 * an entity ID of "0" the first time the prefsMNPatient preferences are used. A nonzero entity ID
 * marks the device as registered, which onCreate reflects in the username field and the PIN login
 * requires. The Login button sends PatientLoginWithPIN or LoginPatient through WebServicesTaskAdv,
 * whose onPostExecute parses the matching reply element, fills static fields of Common and opens
 * the next screen. The same flag also picks the registration and forgotten-credential screens.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jalrilin.medinexus.businesslayer.Common;
import jalrilin.medinexus.businesslayer.WebServicesTask;
import jalrilin.medinexus.businesslayer.XMLParser;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LogintPatientActivity extends Activity {

    String UserName;
    String Password;
    EditText txtUserName;
    EditText txtPassword;
    TextView lblRegister;
    Object response;
    Animation anim1, anim2;
    /**
     * Preference file and keys; onResume seeds PREFS_DEVICEID and PREFS_ENTITYID, PREFS_REGUSER
     * supplies the name shown once registered, and SaveRememberMe writes PREFS_USERNAME.
     */
    public String PREFS_NAME = "prefsMNPatient";
    public String PREFS_USERNAME = "prefsUsername";
    public String PREFS_PASSWORD = "prefsPassword";
    public String PREFS_DEVICEID = "prefsDeviceID";
    public String PREFS_ENTITYID = "prefsEntityID";
    public String PREFS_REGUSER = "prefsRegUser";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logint_patient);
        // The agreement screen opens on top without blocking, so the rest of onCreate still runs.
        if (!Common.CONST_IsAgreementAccepted) {
            ShowAgreement();
        }
        Common.IsLoggedIn = false;
        txtUserName = (EditText) findViewById(R.id.txtUserName);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        lblRegister = (TextView) findViewById(R.id.textViewRegister);
        // CUSTOM_APP_NAME is inserted into the prompt, and the \n splits it over two lines.
        lblRegister.setText("New to " + Common.CUSTOM_APP_NAME + "?\nPress 'Activate' to register your device.");

        // The field shows either the registered user or "Unregistered".
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // On the very first launch onCreate runs before onResume has seeded the preferences, so
        // entID is the empty default and the field reads "Unregistered"; after seeding it is "0",
        // which gives the same result until a real entity ID is stored.
        String entID = pref.getString(PREFS_ENTITYID, "");
        if (entID == "" || entID.equals("0")) {
            txtUserName.setText("Unregistered");
            txtUserName.setBackgroundResource(R.drawable.customtextboxgrey);
        }
        else{
            String registeredUser = pref.getString(PREFS_REGUSER, "");
            txtUserName.setText(registeredUser);
            txtUserName.setBackgroundResource(R.drawable.customtextbox);
        }


        Button btnLogin = (Button) findViewById(R.id.btnLogin);

        Button btnNewRegistration = (Button) findViewById(R.id.btnNewRegistration);
        Button btnForgot = (Button) findViewById(R.id.btnForgot);

        btnNewRegistration.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // PIN mode opens ActivationActivity; otherwise IS_CUSTOM_APP picks
                // NewRegistrationActivity over NewPatientActivity.
                Class<?> next = Common.IS_PIN_LOGIN ? ActivationActivity.class : Common.IS_CUSTOM_APP ? NewRegistrationActivity.class : NewPatientActivity.class;
                Intent objIntent=new Intent(getApplicationContext(),next);
                startActivityForResult(objIntent,1000);
            }
        });

        Common.Loadfooter(this, findViewById(R.id.layoutHelpBox));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                UserName = txtUserName.getText().toString();
                Password = txtPassword.getText().toString();
                // Both toasts can appear together, and a request is sent only when both fields
                // hold text; in PIN mode onCreate has already filled the username field, so that
                // check passes unless the user cleared it.
                if (UserName.equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter Username", Toast.LENGTH_LONG).show();
                }
                if (Password.equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter Password", Toast.LENGTH_LONG).show();

                }
                if (!UserName.equals("") && !Password.equals("")) {


                    // The PIN path sends the stored entity and device IDs with the password
                    // field's text as the PIN; the typed username is checked for emptiness but not
                    // sent.
                    if (Common.IS_PIN_LOGIN) {
                        SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        String entId = pref.getString(PREFS_ENTITYID, "");
                        String devId = pref.getString(PREFS_DEVICEID, "");
                        // An entity ID of "0", as seeded by onResume, means the device has not
                        // been registered, so no request is made and the PIN field is cleared.
                        if (!entId.equals("0")) {
                            WebServicesTaskAdv objwebservicetask = new WebServicesTaskAdv(LogintPatientActivity.this, "PatientLoginWithPIN");
                            objwebservicetask.parameterList.put("FacilityID", String.valueOf(Common.CUSTOM_FACILITY_ID));
                            objwebservicetask.parameterList.put("EntityID", entId);
                            objwebservicetask.parameterList.put("DeviceID", devId);
                            objwebservicetask.parameterList.put("PIN", Password);
                            objwebservicetask.execute();
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "Device is unregistered.", Toast.LENGTH_LONG).show();
                            txtPassword.setText("");
                        }
                    } else {
                        // Username and password mode calls LoginPatient; onPostExecute reads its
                        // reply from a Login element.
                        WebServicesTaskAdv objwebservicetask = new WebServicesTaskAdv(LogintPatientActivity.this, "LoginPatient");
                        objwebservicetask.parameterList.put("userId", UserName);
                        objwebservicetask.parameterList.put("password", Password);
                        objwebservicetask.execute();
                    }
                }
            }
        });

        btnForgot.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                // PIN mode opens PIN recovery and the other mode opens password recovery, both
                // with request code 1000, like the registration button.
                if(Common.IS_PIN_LOGIN) {
                    Intent objintent = new Intent(getApplicationContext(), ForgotPINActivity.class);
                    startActivityForResult(objintent, 1000);
                }
                else
                {
                    Intent objintent = new Intent(getApplicationContext(), RecoverPasswordActivity.class);
                    startActivityForResult(objintent, 1000);
                }

            }
        });

    }

    /**
     * Writes the current text of the username field, which in PIN mode is the registered name, to
     * PREFS_USERNAME, or removes that key when false.
     */
    public void SaveRememberMe(Boolean RememberMe) {
        String userNameInString = txtUserName.getText().toString();
        if (RememberMe) {
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREFS_USERNAME, userNameInString).commit();
        } else {
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().remove(PREFS_USERNAME).commit();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        SharedPreferences objprefdeviceid=getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        // The "firstrun" flag defaults to true, so this block runs once per preference file: it
        // stores a fresh random UUID as the device ID and "0" as the entity ID, then clears the
        // flag so later resumes keep the same device ID.
        if(objprefdeviceid.getBoolean("firstrun",true)){
            String DeviceID = UUID.randomUUID().toString();
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREFS_DEVICEID, DeviceID).putString(PREFS_ENTITYID, "0").commit();
            objprefdeviceid.edit().putBoolean("firstrun",false).commit();
        }
    }

    /**
     * Request code 1001 keeps the agreement apart from the 1000 used for the other screens started
     * here.
     */
    public void ShowAgreement() {
        Intent objintent = new Intent(this, AgreementActivity.class);
        startActivityForResult(objintent, 1001);
    }

    /**
     * Reply handler for both login requests; it reads Common.IS_PIN_LOGIN again, so the flag has
     * to be the same as when the request was sent, or the wrong element name is searched.
     */
    private class WebServicesTaskAdv extends WebServicesTask {

        /**
         * Constructor
         *
         * @param activity   --Parent Activity
         * @param MethodName --Web service name to be called
         */
        public WebServicesTaskAdv(Activity activity, String MethodName) {
            super(activity, MethodName);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty reply counts as a failed request.
            if (strReturnString.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), "Request fail. Please try again later.", Toast.LENGTH_LONG).show();
            } else {
                // Only the reply's length is logged: it holds the patient's name, IDs and session.
                Log.d("NEVO", strReturnString.length() + " characters");

                XMLParser objparser = new XMLParser();
                Document doc = objparser.getDomElement(strReturnString);

                if(Common.IS_PIN_LOGIN)
                {
                    // The PIN reply is looked up under a PatientLoginWithPIN element; only the
                    // first one is used, and a reply without one shows no message.
                    NodeList nl = doc.getElementsByTagName("PatientLoginWithPIN");
                    if (nl.getLength() > 0) {
                        Element obje = (Element) nl.item(0);
                        // A failed PIN attempt shows the server's Message and clears the field, so
                        // the PIN must be typed again.
                        if (!objparser.getValue(obje, "Result").equalsIgnoreCase("true")) {
                            Toast.makeText(getApplicationContext(), objparser.getValue(obje, "Message"), Toast.LENGTH_LONG).show();
                            txtPassword.setText("");
                        } else {

                            // Session details go into Common's static fields; the numeric ones
                            // must parse as ints, or Integer.parseInt throws before the next
                            // screen opens.
                            Common.CONST_LoginUsername = objparser.getValue(obje, "LoginUsername");
                            Common.CONST_ChangePasswordRequired = objparser.getValue(obje, "ChangePasswordRequired");
                            Common.CONST_EntityID = Integer.parseInt(objparser.getValue(obje, "EntityID"));
                            Common.CONST_FullName = objparser.getValue(obje, "FullName");
                            Common.CONST_LastLoggedOn = objparser.getValue(obje, "LastLoggedOn");
                            Common.CONST_DbUserID = Integer.parseInt(objparser.getValue(obje, "DbUserID"));
                            Common.CONST_FacilityID = Integer.parseInt(objparser.getValue(obje, "FacilityID"));
                            Common.CONST_DoctorID = Integer.parseInt(objparser.getValue(obje, "DoctorID"));
                            Common.CONST_LogID = Integer.parseInt(objparser.getValue(obje, "LogID"));

                            // ChangePasswordRequired is stored but not checked on this path, so a
                            // successful PIN login opens MainActivity.
                            Intent objintent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(objintent);
                            SaveRememberMe(true);
                            finish();
                        }
                    }
                }

                else{

                    // The password login's reply is read from a Login element, not one named after
                    // the LoginPatient call; only the first such element is used.
                    NodeList nl = doc.getElementsByTagName("Login");
                    if (nl.getLength() > 0) {
                        Element obje = (Element) nl.item(0);
                        // Result matches "true" in any case; on failure the Message is shown and,
                        // unlike the PIN path, the password field is kept.
                        if (!objparser.getValue(obje, "Result").equalsIgnoreCase("true")) {
                            Toast.makeText(getApplicationContext(), objparser.getValue(obje, "Message"), Toast.LENGTH_LONG).show();
                        } else {

                            Common.CONST_LoginUsername = objparser.getValue(obje, "LoginUsername");
                            Common.CONST_ChangePasswordRequired = objparser.getValue(obje, "ChangePasswordRequired");
                            Common.CONST_EntityID = Integer.parseInt(objparser.getValue(obje, "EntityID"));
                            Common.CONST_FullName = objparser.getValue(obje, "FullName");
                            Common.CONST_LastLoggedOn = objparser.getValue(obje, "LastLoggedOn");
                            Common.CONST_DbUserID = Integer.parseInt(objparser.getValue(obje, "DbUserID"));
                            Common.CONST_FacilityID = Integer.parseInt(objparser.getValue(obje, "FacilityID"));
                            Common.CONST_DoctorID = Integer.parseInt(objparser.getValue(obje, "DoctorID"));
                            Common.CONST_LogID = Integer.parseInt(objparser.getValue(obje, "LogID"));

                            // Exact match on "true" sends the patient to PwdAgreementActivity; any
                            // other value, such as "false" or "True", opens MainActivity.
                            if(Common.CONST_ChangePasswordRequired.equals("true"))
                            {

                                Intent objintent = new Intent(getApplicationContext(), PwdAgreementActivity.class);
                                startActivity(objintent);
                                // The username is saved only after success, and before finish()
                                // closes this screen.
                                SaveRememberMe(true);
                                finish();
                            }
                            else{
                                Intent objintent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(objintent);
                                SaveRememberMe(true);
                                finish();
                            }
                        }
                    }
                }
            }
        }
    }

}
