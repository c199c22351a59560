/*
 * Looks up a facility by the practice code the user types and, on a match, stores its details in
 * shared static fields of Common before opening NewRegistrationActivity. The Continue click builds
 * a WebServicesTaskAdv for the GetFacilityDetails call, passing the code as FacilityCode. Its
 * onPostExecute parses the XML reply and decides whether to move on. The Common.REG_ values it
 * sets are what the following registration screens read for the facility ID, name, phone and logo.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jalrilin.medinexus.businesslayer.Common;
import jalrilin.medinexus.businesslayer.WebServicesTask;
import jalrilin.medinexus.businesslayer.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewPatientActivity extends Activity {

	EditText txtPracticeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing the flag sends the later screens in this flow down their non-custom branch, so
		// they read the REG_ facility fields filled in below rather than the CUSTOM_ ones.
		Common.IS_CUSTOM_APP=false;
		setContentView(R.layout.activity_new_patient);
		
		txtPracticeId=(EditText)findViewById(R.id.txtPracticeId);
		
		//Continue Button.
		final TextView btnContinue = (TextView) findViewById(R.id.btnContinue);
		  btnContinue.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	
		    	// An empty code is stopped here so no request is sent; any non-empty text goes to
		    	// the server exactly as typed, with no trimming.
		    	if(txtPracticeId.getText().length()==0){
		    		Toast.makeText(getApplicationContext(), "Enter PracticeId", Toast.LENGTH_LONG).show();
		    		return;
		    	}
		    	
		    	WebServicesTaskAdv task=new  WebServicesTaskAdv  (NewPatientActivity. this,"GetFacilityDetails");
				task.parameterList .put("FacilityCode",txtPracticeId.getText().toString());
				task.execute(); 
		    	
		    }
		  });
		  
		  //Cancel Button
		  final TextView btnCancel= (TextView) findViewById(R.id.btnCancel);
		  btnCancel.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	finish();
			    	
			    }
			  });
		
	}
	
	//Web service class to get FacilityDetails
	private class WebServicesTaskAdv extends WebServicesTask {

		public WebServicesTaskAdv(Activity activity, String MethodName) {
			super(activity, MethodName); 
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			  //Log the Response
			Log.d("REGDEBUG", strReturnString);
			
			//Parse the response here....
			XMLParser objparser=new XMLParser();
			Document objElement=objparser.getDomElement(strReturnString);	//String -> XMLResponse.
			NodeList nl = objElement.getElementsByTagName("GetFacilityDetails");
			// With no GetFacilityDetails element the method does nothing, so the user stays on
			// this screen without a message; an element with no children means the code matched
			// nothing.
			if (nl.getLength()>0) {				
				  Element obje = (Element) nl.item(0);
				  if(!obje.hasChildNodes()){					  
					  Toast.makeText(getApplicationContext(), "No details found.", Toast.LENGTH_LONG).show();					
				  }				  
				  else{
					  Common.REG_FacilityName=objparser.getValue(obje, "FacilityName");
					  Common.REG_FacilityID=objparser.getValue(obje, "FacilityID");
					  Common.REG_FacilityLogo=objparser.getValue(obje, "FacilityLogo");
					  Common.REG_Email=objparser.getValue(obje, "Email");
					  Common.REG_Phone=objparser.getValue(obje, "Phone");
					  
					  //Move the next Screen.
					  Intent intent = new Intent(getApplicationContext(), NewRegistrationActivity.class);
					  startActivity(intent);
					  finish();
					  
				  }
			}	
			
		}
		
	}



}
