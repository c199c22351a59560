/*
 * Searches for doctors by the surname and first name passed in the launching intent, lists the
 * matches, and hands the chosen doctor on to the forwarding screen. onCreate sends the two names
 * to the SearchForDoctors web method through WebServicesTaskAdv. When the call completes, its
 * onPostExecute turns each Table element of the XML reply into a row map, binds FullName and
 * ProviderNo into the list and installs the click handler. Clicking a row stores that row's
 * Doctor_ID, FacilityDoctor_ID and FullName in static fields of Common, starts
 * ForwardMessageActivity and closes this screen, so the next screen reads its recipient from
 * Common, not from the intent.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import jalrilin.medinexus.businesslayer.Common;
import jalrilin.medinexus.businesslayer.WebServicesTask;
import jalrilin.medinexus.businesslayer.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchDoctorActivity extends Activity {
    ListView listview1;
    /**
     * Rows built from the reply; each completed search replaces the list instead of adding to it.
     */
    ArrayList<HashMap<String, String>> summaryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_doctor);

        ImageView imgBackToInbox;
        imgBackToInbox = (ImageView) findViewById(R.id.imgBackToInbox);
        imgBackToInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both names start empty so the search still runs when the intent has no extras; getExtras
        // then returns null, and the exception that follows is caught below.
        String strSurname="";
        String strFirstname="";
        try
        {
            strSurname=getIntent().getExtras().getString("DoctorSurname");
            strFirstname=getIntent().getExtras().getString("DoctorFirstname");
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }

        // The reply is not read here; WebServicesTaskAdv.onPostExecute handles it once the call
        // completes.
        WebServicesTaskAdv task=new WebServicesTaskAdv(SearchDoctorActivity.this,"SearchForDoctors");
        task.parameterList.put("DoctorSurname",strSurname );
        task.parameterList.put("DoctorFirstname",strFirstname );
        task.execute();
    }

    private class WebServicesTaskAdv extends WebServicesTask{
        public WebServicesTaskAdv(Activity activity1,String MethodName) {
            super(activity1,MethodName);
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            XMLParser objparser=new XMLParser();
            // super.onPostExecute runs first so the base task finishes its own handling before the
            // reply text in strReturnString is parsed.
            Document doc=objparser.getDomElement(strReturnString);
            summaryList = new ArrayList<HashMap<String, String>>();

            NodeList nl=doc.getElementsByTagName("Table");
            for(int i=0;i<nl.getLength();i++)
            {
                Element obje=(Element)nl.item(i);
                HashMap<String,String> mapsummary=new HashMap<String,String>();
                // Index is 1-based, so the third Table element gets "3".
                mapsummary.put("Index",""+(i+1));
                mapsummary.put("Select", objparser.getValue(obje, "Select"));
                mapsummary.put("Doctor_ID", objparser.getValue(obje, "Doctor_ID"));
                mapsummary.put("FacilityDoctor_ID", objparser.getValue(obje,"FacilityDoctor_ID"));
                mapsummary.put("FullName", objparser.getValue(obje, "FullName"));
                mapsummary.put("ProviderNo", objparser.getValue(obje, "ProviderNo"));
                summaryList.add(mapsummary);
            }
            listview1 = (ListView) findViewById(R.id.listView1);

            final String[] from = new String[] { "FullName", "ProviderNo" };
            // from and the int array pair up by position: FullName goes to textViewName and
            // ProviderNo goes to textViewProviderNo.
            final SimpleAdapter summaryadapter = new SimpleAdapter(SearchDoctorActivity.this,summaryList, R.layout.list_row_docter, from, new int[]{ R.id.textViewName, R.id.textViewProviderNo });
            listview1.setAdapter(summaryadapter);
            // An empty reply still installs the empty adapter, which clears any earlier rows, and
            // then shows a short notice.
            if(summaryList.size()==0)
            {
                Toast.makeText(getApplicationContext(), "No data found.", Toast.LENGTH_SHORT).show();
            }

            listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // getItem returns the HashMap that was added to summaryList at that position,
                    // so the IDs come straight from the clicked row.
                    HashMap<String, String> mapsummary=(HashMap<String, String>)summaryadapter.getItem(arg2);
                    // These static fields carry the choice to ForwardMessageActivity, so they must
                    // be set before it starts.
                    Common.FWD_Doctor_ID=mapsummary.get("Doctor_ID");
                    Common.FWD_FacilityDoctorID=mapsummary.get("FacilityDoctor_ID");
                    Common.FWD_ToDoc=mapsummary.get("FullName");

                    Intent intent = new Intent(getApplicationContext(), ForwardMessageActivity.class);
                    startActivity(intent);
                    // Finishing takes the search screen off the back stack, so backing out of the
                    // forward screen does not return here.
                    SearchDoctorActivity.this.finish();
                }
            });
        }
    }

}
