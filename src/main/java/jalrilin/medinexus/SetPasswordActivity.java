/*
 * Lets the user set a new password and sends it to the ChangePassword web method for the entity in
 * Common.CONST_EntityID. Submit checks in order that the first field is filled, that the second is
 * filled and that both match, and it shows a notice for the first check that fails; only after all
 * three pass does it start WebServicesTaskAdv. Its onPostExecute parses the XML reply, shows the
 * text of the ChangePassword element and moves on to MainActivity only when that element's Result
 * is true. Cancel asks for confirmation and on Yes runs WebServicesLogout. The back key is
 * swallowed, so leaving goes through Cancel or a successful change.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class SetPasswordActivity extends Activity {
    /**
     * Both fields are looked up again on each Submit click, so they stay null until the first
     * click.
     */
    EditText txtNewPassword;
    EditText txtRetypePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        Button btnCancel;
        btnCancel=(Button) findViewById(R.id.btnCancel);
        Button btnSubmit;
        btnSubmit=(Button) findViewById(R.id.btnSubmit);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(SetPasswordActivity.this);
                alert.setTitle("Set Password");
                alert.setMessage("Are you sure you want to cancel?");
                alert.setIcon(R.drawable.ic_launcher);
                // Yes logs the session out; WebServicesLogout then opens the login screen and
                // finishes this activity.
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        WebServicesLogout taskLogout =new WebServicesLogout(SetPasswordActivity.this);
                        taskLogout.execute();
                    }
                });

                alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                alert.show();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtNewPassword=(EditText) findViewById(R.id.editTextNewPassword);
                txtRetypePassword=(EditText) findViewById(R.id.editTextConfirmPassword);
                // EditText.length counts characters, so a field holding only spaces passes this
                // check.
                if(txtNewPassword.length()==0)
                {
                    Toast.makeText(getApplicationContext(),"Enter password",Toast.LENGTH_LONG).show();
                }
                else if(txtRetypePassword.length()==0)
                {
                    Toast.makeText(getApplicationContext(),"Enter confirm password",Toast.LENGTH_LONG).show();
                }
                else if(!txtNewPassword.getText().toString().equals(txtRetypePassword.getText().toString()))
                {
                    Toast.makeText(getApplicationContext(),"Passwords must be identical",Toast.LENGTH_LONG).show();
                }
                else {
                    WebServicesTaskAdv task = new WebServicesTaskAdv(SetPasswordActivity.this, "ChangePassword");
                    task.parameterList.put("EntityID", Common.CONST_EntityID);
                    // Only the new password is sent; the retyped copy serves only the match check
                    // above.
                    task.parameterList.put("Password", txtNewPassword.getText().toString());
                    task.execute();
                }
            }
        });
    }

    private class WebServicesTaskAdv extends WebServicesTask{
        public WebServicesTaskAdv(Activity activity1,String MethodName) {
            super(activity1,MethodName);
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("DEVLOG",strReturnString);
            XMLParser objparser=new XMLParser();
            Document doc=objparser.getDomElement(strReturnString);

            // Success is a "ChangePassword" element whose Result is true. Otherwise the user stays
            // on this screen.
            NodeList nl=doc.getElementsByTagName("ChangePassword");
            if(nl.getLength()>0)
            {
                Element obje=(Element)nl.item(0);
                // The element's text is shown whether or not the change succeeded, so the server's
                // own message reaches the user in both cases.
                Toast.makeText(getApplicationContext(),objparser.getElementValue(obje),Toast.LENGTH_LONG).show();
                // Case is ignored, so "True" or "TRUE" also counts as success; any other value
                // keeps the user on this screen.
                if(!objparser.getValue(obje,"Result").equalsIgnoreCase("true"))
                    return;

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                // Finishing after MainActivity starts keeps this screen off the back stack.
                SetPasswordActivity.this.finish();
            }
        }
    }

    @Override
    public void onBackPressed () {
        // Back does nothing here, so the user must either cancel through the dialog, which also
        // logs out, or complete the change.
        return;
    }


}
