/*
 * Loads the signed-in user's inbox from the GetInbox web method as soon as the screen is created,
 * and lists each report by patient name and title. Tapping a report copies its fields into the
 * shared Common values, as the report being viewed and as the one to forward, then opens the
 * attachment viewer. The forward button sends only the typed doctor names to the search screen.
 * The report it forwards is whichever one was tapped last. A reply saying the session timed out
 * logs the user out instead of filling the list.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import jalrilin.medinexus.businesslayer.Common;
import jalrilin.medinexus.businesslayer.WebServicesTask;
import jalrilin.medinexus.businesslayer.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The inbox shown after every login: the reports the user may see. A report opens its images;
 * the doctor search forwards the report last opened.
 */
public class MainActivity extends Activity {
    ListView listViewInbox;
    EditText editTextSurname;
    EditText editTextFirstname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set on every creation of the inbox, whichever screen opened it.
        Common.IsLoggedIn = true;

        ((TextView) findViewById(R.id.textViewFullName)).setText(Common.CONST_FullName);
        listViewInbox = (ListView) findViewById(R.id.listViewInbox);
        editTextSurname = (EditText) findViewById(R.id.editTextSurname);
        editTextFirstname = (EditText) findViewById(R.id.editTextFirstname);

        Button btnForward = (Button) findViewById(R.id.btnForward);
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the names travel in the intent; the report to forward is read from the FWD_
                // values set when a report was tapped.
                Intent intent = new Intent(getApplicationContext(), SearchDoctorActivity.class);
                intent.putExtra("DoctorSurname", editTextSurname.getText().toString());
                intent.putExtra("DoctorFirstname", editTextFirstname.getText().toString());
                startActivity(intent);
            }
        });

        Button btnLogout = (Button) findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WebServicesLogout(MainActivity.this).execute();
            }
        });

        // The reply is handled in WebServicesTaskAdv.onPostExecute, after the base task's own
        // post-processing.
        new WebServicesTaskAdv(MainActivity.this, "GetInbox").execute();
    }

    private class WebServicesTaskAdv extends WebServicesTask {
        public WebServicesTaskAdv(Activity activity, String MethodName) {
            super(activity, MethodName);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            XMLParser objparser = new XMLParser();
            // A reply that does not parse gives an empty Document, so both lookups below find
            // nothing and the inbox stays empty without an error.
            Document doc = objparser.getDomElement(strReturnString);
            NodeList nlMessage = doc.getElementsByTagName("Message");
            // The message is lower-cased with a fixed locale before the match, so "Session Timed
            // Out" counts too; the toast still shows the server's own wording.
            if (nlMessage.getLength() > 0 && objparser.getElementValue(nlMessage.item(0)).toLowerCase(Locale.US).contains("session timed out")) {
                Toast.makeText(getApplicationContext(), objparser.getElementValue(nlMessage.item(0)), Toast.LENGTH_SHORT).show();
                new WebServicesLogout(MainActivity.this).execute();
                return;
            }
            // Final so the click listener can index it: row i of the adapter is reports.get(i).
            final ArrayList<HashMap<String, String>> reports = new ArrayList<HashMap<String, String>>();
            NodeList nl = doc.getElementsByTagName("Table");
            for (int i = 0; i < nl.getLength(); i++) {
                Element obje = (Element) nl.item(i);
                HashMap<String, String> report = new HashMap<String, String>();
                // A missing child tag stores "" rather than null, since getValue returns "" when
                // the tag is absent.
                report.put("ReportRefID", objparser.getValue(obje, "ReportRefID"));
                report.put("PatientName", objparser.getValue(obje, "PatientName"));
                report.put("ReportTitle", objparser.getValue(obje, "ReportTitle"));
                reports.add(report);
            }
            listViewInbox.setAdapter(new SimpleAdapter(MainActivity.this, reports, android.R.layout.simple_list_item_2,
                    new String[] { "PatientName", "ReportTitle" }, new int[] { android.R.id.text1, android.R.id.text2 }));
            // Tapping the second row, for example, selects reports.get(1), and the forward sender
            // becomes the logged-in user's full name, not the patient's.
            listViewInbox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, String> report = reports.get(position);
                    Common.MESSAGE_ReportRefID = report.get("ReportRefID");
                    Common.MESSAGE_PatientName = report.get("PatientName");
                    Common.MESSAGE_ReportTitle = report.get("ReportTitle");
                    Common.FWD_ReportRefID = Common.MESSAGE_ReportRefID;
                    Common.FWD_Subject = Common.MESSAGE_ReportTitle;
                    Common.FWD_FromDoc = Common.CONST_FullName;
                    startActivity(new Intent(getApplicationContext(), ShowAttachmentActivity.class));
                }
            });
        }
    }
}
