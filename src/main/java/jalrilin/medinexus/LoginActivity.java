/*
 * Doctor login screen: it prefills the username saved under prefsMNDoctor, sends the typed
 * username and password to the "Login" web service through WebServicesTaskAdv, and on a successful
 * reply copies the account fields into static fields of Common before opening either
 * PwdAgreementActivity or MainActivity and closing itself. onCreate launches the agreement screen
 * whenever Common.CONST_IsAgreementAccepted is false, and the other buttons open password recovery
 * or region selection. The username is written back to preferences only after a successful login,
 * so the next visit starts with it filled in.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import jalrilin.medinexus.businesslayer.Common;
import jalrilin.medinexus.businesslayer.WebServicesTask;
import jalrilin.medinexus.businesslayer.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoginActivity extends Activity {

    String UserName;
    String Password;
    EditText txtUserName;
    EditText txtPassword;
    Object response;
    /**
     * Preference file and keys; onCreate reads PREFS_USERNAME and SaveRememberMe writes it.
     */
    public String PREFS_NAME = "prefsMNDoctor";
    public String PREFS_USERNAME = "prefsUsername";
    public String PREFS_PASSWORD = "prefsPassword";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Starting the agreement does not block, so this screen keeps setting itself up underneath
        // it.
        if (!Common.CONST_IsAgreementAccepted) {
            ShowAgreement();
        }
        // Reset each time this screen is created, so the app counts as logged out while login is
        // shown.
        Common.IsLoggedIn = false;
        txtUserName = (EditText) findViewById(R.id.txtUserName);
        txtPassword = (EditText) findViewById(R.id.txtPassword);

        SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The empty default leaves the field blank on a first visit, or after
        // SaveRememberMe(false) removed the key.
        String usernameName = pref.getString(PREFS_USERNAME, "");
        txtUserName.setText(usernameName);

        Button btnForgetPassword = (Button) findViewById(R.id.btnForgetPassword);
        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent objintent = new Intent(getApplicationContext(), RecoverPasswordActivity.class);
                startActivityForResult(objintent, 1000);

            }
        });


        Button btnChangeRegion = (Button) findViewById(R.id.btnChangeRegion);
        btnChangeRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent objintent = new Intent(getApplicationContext(), RegionSelectionActivity.class);
                startActivityForResult(objintent, 1000);
                // finish() closes the login screen once region selection starts, so going back
                // from there does not return to this instance.
                finish();
            }
        });
        Common.Loadfooter(this, findViewById(R.id.layoutHelpBox));

        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                UserName = txtUserName.getText().toString();
                Password = txtPassword.getText().toString();
                // The two checks are independent, so an empty username and an empty password raise
                // both toasts; the request below goes out only when both are filled.
                if (UserName.equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter Username", Toast.LENGTH_LONG).show();
                }
                if (Password.equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter Password", Toast.LENGTH_LONG).show();

                }

                if (!UserName.equals("") && !Password.equals("")) {
                    // "Login" is passed as the method name, and the reply is handled in
                    // WebServicesTaskAdv.onPostExecute.
                    WebServicesTaskAdv objwebservicetask = new WebServicesTaskAdv(LoginActivity.this, "Login");
                    objwebservicetask.parameterList.put("userId", UserName);
                    objwebservicetask.parameterList.put("password", Password);
                    objwebservicetask.execute();
                }
            }
        });

        Button btnForgot = (Button) findViewById(R.id.btnForgot);
        btnForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent objintent = new Intent(getApplicationContext(), RecoverPasswordActivity.class);
                startActivityForResult(objintent, 1000);
            }
        });

    }

    /**
     * Stores the current text of the username field under PREFS_USERNAME when true, or removes the
     * key when false; commit() writes synchronously before returning.
     */
    public void SaveRememberMe(Boolean RememberMe) {
        String userNameInString = txtUserName.getText().toString();
        if (RememberMe) {
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREFS_USERNAME, userNameInString).commit();
        } else {
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().remove(PREFS_USERNAME).commit();
        }
    }


    /**
     * Request code 1001 keeps the agreement launch apart from the 1000 used for the other screens
     * opened here.
     */
    public void ShowAgreement(){
        Intent objintent = new Intent(this, AgreementActivity.class);
        startActivityForResult(objintent, 1001);
    }

    /**
     * Subclass whose onPostExecute interprets the reply to the request started by the Login
     * button.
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
            // An empty reply is treated as a failed request; anything else is parsed as XML.
            if (strReturnString.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), "Request fail. Please try again later.", Toast.LENGTH_LONG).show();
            } else {
                XMLParser objparser = new XMLParser();
                Document doc = objparser.getDomElement(strReturnString);
                // Only the first Login element is read; a reply without one is ignored and shows
                // no message.
                NodeList nl = doc.getElementsByTagName("Login");
                if (nl.getLength() > 0) {
                    Element obje = (Element) nl.item(0);
                    // Result is compared case-insensitively, so "TRUE" or "True" count as success;
                    // any other value shows the server's Message text instead.
                    if (!objparser.getValue(obje, "Result").equalsIgnoreCase("true")) {
                        Toast.makeText(getApplicationContext(), objparser.getValue(obje, "Message"), Toast.LENGTH_LONG).show();
                    } else {

                        // The account details go into static fields of Common for later screens;
                        // each numeric field must parse as an int, and a non-numeric value makes
                        // Integer.parseInt throw before any screen opens.
                        Common.CONST_LoginUsername=objparser.getValue(obje, "LoginUsername");
                        Common.CONST_ChangePasswordRequired=objparser.getValue(obje, "ChangePasswordRequired");
                        Common.CONST_EntityID=Integer.parseInt(objparser.getValue(obje, "EntityID"));
                        Common.CONST_FullName=objparser.getValue(obje, "FullName");
                        Common.CONST_LastLoggedOn=objparser.getValue(obje, "LastLoggedOn");
                        Common.CONST_DbUserID=Integer.parseInt(objparser.getValue(obje, "DbUserID"));
                        Common.CONST_FacilityID=Integer.parseInt(objparser.getValue(obje, "FacilityID"));
                        Common.CONST_DoctorID=Integer.parseInt(objparser.getValue(obje, "DoctorID"));
                        Common.CONST_LogID=Integer.parseInt(objparser.getValue(obje, "LogID"));
                        Common.CONST_ReportingEntity=Integer.parseInt(objparser.getValue(obje, "ReportingEntity"));

                        // Exact, case-sensitive match: "true" opens PwdAgreementActivity, while
                        // any other text such as "false" or "True" opens MainActivity.
                        if(Common.CONST_ChangePasswordRequired.equals("true"))
                        {
                            Intent objintent = new Intent(getApplicationContext(), PwdAgreementActivity.class);
                            startActivity(objintent);
                            // The username is remembered only on success, and it is read from the
                            // field before finish() closes the screen.
                            SaveRememberMe(true);
                            finish();
                        }
                        else {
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
