/*
 * Sends the typed user name to the RecoverPassword web method and shows the service's answer as a
 * toast. The screen closes only when the service reports success. Otherwise it stays open so the
 * name can be corrected and sent again. Cancel closes it at once.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import jalrilin.medinexus.businesslayer.WebServicesTask;
import jalrilin.medinexus.businesslayer.XMLParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the service to send a temporary password for a user name.
 */
public class RecoverPasswordActivity extends Activity {
    EditText txtUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);
        txtUserName = (EditText) findViewById(R.id.txtUserName);

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused here; a name made of spaces is sent as typed.
                if (txtUserName.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Enter Username", Toast.LENGTH_LONG).show();
                } else {
                    WebServicesTaskAdv task = new WebServicesTaskAdv(RecoverPasswordActivity.this, "RecoverPassword");
                    // The name is passed under the key userId and added before execute is called.
                    task.parameterList.put("userId", txtUserName.getText().toString());
                    task.execute();
                }
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class WebServicesTaskAdv extends WebServicesTask {
        public WebServicesTaskAdv(Activity activity, String MethodName) {
            super(activity, MethodName);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            XMLParser objparser = new XMLParser();
            NodeList nl = objparser.getDomElement(strReturnString).getElementsByTagName("RecoverPassword");
            // When the reply has no RecoverPassword element, as with a reply that does not parse,
            // nothing is shown and the screen stays open.
            if (nl.getLength() > 0) {
                Element obje = (Element) nl.item(0);
                Toast.makeText(getApplicationContext(), objparser.getValue(obje, "Message"), Toast.LENGTH_LONG).show();
                // Any Result other than true, ignoring case, keeps the screen open; the Message is
                // shown in both cases.
                if (objparser.getValue(obje, "Result").equalsIgnoreCase("true")) {
                    finish();
                }
            }
        }
    }
}
