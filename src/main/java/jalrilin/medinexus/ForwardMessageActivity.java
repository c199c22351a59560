/*
 * Forwards a report with a comment: the From, To and subject labels and every ID sent to
 * "SendForwardedReport" come from the static Common.FWD_ fields, so they must be filled before
 * this screen opens. Submit needs a non-empty comment. The reply is first checked for a session
 * timeout, which starts a WebServicesLogout task; otherwise the message from the
 * SendForwardedReport element is shown and the screen closes only when Result is "true". Cancel
 * and back-to-inbox both just finish.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import jalrilin.medinexus.businesslayer.Common;
import jalrilin.medinexus.businesslayer.WebServicesTask;
import jalrilin.medinexus.businesslayer.XMLParser;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ForwardMessageActivity extends Activity {
    EditText editTextCommnet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_message);

        ((TextView)findViewById(R.id.textViewFrom)).setText(Common.FWD_FromDoc);
        ((TextView)findViewById(R.id.textViewTo)).setText(Common.FWD_ToDoc);
        ((TextView)findViewById(R.id.textViewReportTitle)).setText(Common.FWD_Subject);

        editTextCommnet= (EditText)findViewById(R.id.editTextCommnet);

        ImageView imgSubmit = (ImageView) findViewById(R.id.imgSubmit);

        imgSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty comment stops the request here; no call is made.
                if(editTextCommnet.length() <= 0){
                    Toast.makeText(getApplicationContext(), "Please enter comment.", Toast.LENGTH_LONG).show();
                } else {
                    WebServicesTaskAdv task = new WebServicesTaskAdv(ForwardMessageActivity.this, "SendForwardedReport");
                    task.parameterList.put("ReportRefID", Common.FWD_ReportRefID);
                    task.parameterList.put("DoctorID", Common.FWD_Doctor_ID);
                    task.parameterList.put("Comments", editTextCommnet.getText().toString());
                    task.parameterList.put("FacilityDoctorID", Common.FWD_FacilityDoctorID);
                    task.execute();
                }
            }
        });

        ImageView imgCancel = (ImageView) findViewById(R.id.imgCancel);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imgBackToInbox = (ImageView) findViewById(R.id.imgBackToInbox);
        imgBackToInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private class WebServicesTaskAdv extends WebServicesTask
    {
        public WebServicesTaskAdv(Activity activity1,String MethodName){super(activity1,MethodName);}
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            XMLParser objparser=new XMLParser();
            Document doc=objparser.getDomElement(strReturnString);
            NodeList nlMessage= doc.getElementsByTagName("Message");
            // Only the first Message element anywhere in the reply is checked; lower-casing with
            // Locale.US makes "Session Timed Out" match regardless of device locale.
            if(nlMessage.getLength()>0&&objparser.getElementValue(nlMessage.item(0)).toLowerCase(Locale.US).contains("session timed out"))
            {
                Toast.makeText(getApplicationContext(), objparser.getElementValue(nlMessage.item(0)), Toast.LENGTH_SHORT).show();
                WebServicesLogout tasklogout=new WebServicesLogout(ForwardMessageActivity.this);
                tasklogout.execute();
            }else {
                NodeList nl = doc.getElementsByTagName("SendForwardedReport");
                if (nl.getLength() > 0) {
                    Element obje = (Element) nl.item(0);
                    String strResult = objparser.getValue(obje, "Result");
                    // On failure the screen stays open with the comment intact, so the user can
                    // submit again.
                    if (!strResult.equalsIgnoreCase("true")) {
                        Toast.makeText(getApplicationContext(),objparser.getValue(obje, "Message"), Toast.LENGTH_LONG).show();

                    } else { //result is true
                        // Success shows the server's message and then closes the screen.
                        Toast.makeText(getApplicationContext(), objparser.getValue(obje, "Message"), Toast.LENGTH_LONG).show();
                       finish();
                    }
                }


            }
        }

    }
}
