/*
 * Collects a patient's name, birth date, identifier and accession number, checks them in order,
 * and sends them to the PatientNewRegistration call with the facility ID chosen earlier. Facility
 * name, phone and logo come from the Common.REG_ fields that NewPatientActivity fills, unless
 * Common.IS_CUSTOM_APP selects the CUSTOM_ branding instead. Tapping the birth date field opens a
 * DatePickerFragment, which reaches back through the static txtBirthdate field. A successful reply
 * copies the new account's entity ID, name, username, email and password flag into Common.REG_V2_
 * fields and opens PatientAgreementActivity; a failed one shows the server's message and keeps the
 * form.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import jalrilin.medinexus.businesslayer.Common;
import jalrilin.medinexus.businesslayer.DatePickerFragment;
import jalrilin.medinexus.businesslayer.ImageLoader;
import jalrilin.medinexus.businesslayer.WebServicesTask;
import jalrilin.medinexus.businesslayer.XMLParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewRegistrationActivity extends FragmentActivity {

	TextView btnCancel;
	TextView btnContinue;
	TextView lblHeading;
	TextView lblViewNote;
	TextView lblBottomNote;
	EditText txtFirstName;
	EditText txtSurname;
	/**
	 * Static so DatePickerFragment can write the chosen date into it; onDestroy lets go of it so
	 * the finished activity is not held.
	 */
	public static EditText txtBirthdate;	
	EditText txtPatientIdentifire;
	EditText txtAccessionNumber;
	private int  selectedDOBDay, selectedDOBMonth, selectedDOBYear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_registration);
		
		txtFirstName=(EditText)findViewById(R.id.txtFirstName);
		txtSurname=(EditText)findViewById(R.id.txtSurname);
		// Each new instance overwrites the shared static, so it points at the field of the most
		// recently created registration screen.
		txtBirthdate=(EditText)findViewById(R.id.txtBirthdate);
		txtPatientIdentifire=(EditText)findViewById(R.id.txtPatientIdentifire);
		txtAccessionNumber=(EditText)findViewById(R.id.txtAccessionNumber);
		lblHeading = (TextView) findViewById(R.id.textViewNewPatient);
		

		// Get the Default Date.
	    final Calendar c = Calendar.getInstance();
	    // Calendar.MONTH is zero-based, so on 5 March the month stored is 2, not 3.
	    selectedDOBYear = c.get(Calendar.YEAR);
	    selectedDOBMonth = c.get(Calendar.MONTH);
	    selectedDOBDay = c.get(Calendar.DAY_OF_MONTH);
	    
		//Event for Date Selection
		txtBirthdate.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	showDatePickerDialog(v);
		    }
		  });	
	    
		//Cancel Button
		  btnCancel= (TextView) findViewById(R.id.btnCancel);
		  btnCancel.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	finish();			    	
			    }
			  });
		
		//Continue Button.
		btnContinue = (TextView) findViewById(R.id.btnContinue);
		  btnContinue.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	
		    	// Checks run top to bottom and stop at the first failure, which gets a toast and
		    	// the focus; the birth date is parsed before the identifier and accession number
		    	// are looked at.
		    	if(txtFirstName.getText().length()==0){
		    		Toast.makeText(getApplicationContext(), "Enter First Name", Toast.LENGTH_LONG).show();
		    		txtFirstName.requestFocus();
		    	}
		    	else if(txtSurname.getText().length()==0){
		    		Toast.makeText(getApplicationContext(), "Enter Surname", Toast.LENGTH_LONG).show();
		    		txtSurname.requestFocus();
		    	}
		    	else if(txtBirthdate.getText().length()==0){
		    		Toast.makeText(getApplicationContext(), "Enter Birthdate", Toast.LENGTH_LONG).show();
		    		txtBirthdate.requestFocus();
		    	}
		    	else{
		    		
		    		//validate the date:
		    		SimpleDateFormat smd=new SimpleDateFormat("dd/MM/yyyy");
		    		smd.setLenient(false);
		    		Date dt1;
					try {
						dt1 = smd.parse(txtBirthdate.getText().toString());
						if(dt1==null){
							Toast.makeText(getApplicationContext(), "Please enter proper Birth Date (dd/mm/yyyy).", Toast.LENGTH_LONG).show();
							return;
						}
					} catch (Exception e) {						
						Toast.makeText(getApplicationContext(), "Please enter proper Birth Date  (dd/mm/yyyy).", Toast.LENGTH_LONG).show();
						return;
					}	
		    		
		    		if(txtPatientIdentifire.getText().length()==0){
		    			Toast.makeText(getApplicationContext(), "Enter Patient Identifier", Toast.LENGTH_LONG).show();
		    			txtPatientIdentifire.requestFocus();
		    		}
		    		else if(txtAccessionNumber.getText().length()==0){
		    			Toast.makeText(getApplicationContext(), "Enter Accession Number", Toast.LENGTH_LONG).show();
		    			txtAccessionNumber.requestFocus();
		    		}
		    		else{
		    			
		    			//Next API Called here...
		    			try {
							
		    				String strBirthDate="";
		    				Date dt;
		    				
		    				//Check the date
		    				SimpleDateFormat smd1=new SimpleDateFormat("dd/MM/yyyy");
		    				// The text already passed the strict check above, so this second parse
		    				// yields the same date, which is then reformatted for the service.
		    				dt = smd1.parse(txtBirthdate.getText().toString());
							
		    				SimpleDateFormat frmdate=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		    				strBirthDate=frmdate.format(dt);
		    				// For example 05/03/1990 becomes 1990-03-05T00:00:00, a midnight
		    				// timestamp with no zone.
		    				strBirthDate+="T00:00:00";
		    				
		    				WebServicesTaskAdv task=new  WebServicesTaskAdv  (NewRegistrationActivity. this,"PatientNewRegistration");
		    				// This is the only task in these screens that clears SetSession before
		    				// executing.
		    				task.SetSession=false;		    				
		    				// The custom build's fixed facility ID wins over the one looked up
		    				// from the practice code.
		    				if(Common.IS_CUSTOM_APP)
		    					task.parameterList .put("FacilityID",Common.CUSTOM_FACILITY_ID);
		    				else
		    					task.parameterList .put("FacilityID",Common.REG_FacilityID);
		    				task.parameterList .put("FirstName",txtFirstName.getText().toString());
		    				task.parameterList .put("Surname",txtSurname.getText().toString());
		    				task.parameterList .put("DateOfBirth",strBirthDate);
		    				task.parameterList .put("PatientID",txtPatientIdentifire.getText().toString());
		    				task.parameterList .put("AccessionNumber",txtAccessionNumber.getText().toString());
		    				task.execute(); 		    				
		    				
		    				
						} catch (Exception e) {
							e.printStackTrace();
						}
		    			
		    		}
		    		
		    	}
		    	
		    }
		  });
		
		  
		  // Color.parseColor throws IllegalArgumentException if CUSTOM_TXT_COL is not a color
		  // string it accepts, such as #RRGGBB.
		  if(Common.IS_CUSTOM_APP){
			  lblHeading.setTextColor(Color.parseColor(Common.CUSTOM_TXT_COL));
				
				lblViewNote = (TextView) findViewById(R.id.lblViewNote);
				lblViewNote.setText("Please enter the following details provided to you by: " + Common.CUSTOM_FACILITY_NAME);
				
				lblBottomNote = (TextView) findViewById(R.id.lblBottomNote);
				lblBottomNote.setText("For support please contact Medinexus on 1300 00 00 00.");
				lblBottomNote.setTextColor(Color.parseColor(Common.CUSTOM_TXT_COL));
			  
		  }
		  else{
		  
			//Label With Facility Name
				lblViewNote = (TextView) findViewById(R.id.lblViewNote);
		  		// Without the custom build, the labels and logo come from the REG_ fields set by
		  		// NewPatientActivity's successful lookup.
		  		lblViewNote.setText("Please enter the following details provided to you by:\n" + Common.REG_FacilityName +".");
		  		
		  //Label With Phone Number
				lblBottomNote= (TextView) findViewById(R.id.lblBottomNote);
		  		lblBottomNote.setText("For support please contact "+ Common.REG_FacilityName +" on " + Common.REG_Phone);
		  
		  
		  //SHow the logo
		 		ImageView imageViewlogo=(ImageView)findViewById(R.id.imageViewlogo); 
		 		ImageLoader loader=new ImageLoader(getApplicationContext());
		 		loader.DisplayImage(Common.REG_FacilityLogo,imageViewlogo); 
		  }
		  
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(txtBirthdate!=null && txtBirthdate.getContext()==this) txtBirthdate=null;
	}
	
	 //This Function is called when Date selection time needs to open.
	 public void showDatePickerDialog(View v) {
			// The android.app DialogFragment is shown through getFragmentManager, not the support
			// fragment manager this FragmentActivity also offers; the tag datePicker names it in
			// that manager.
			DialogFragment newFragment = new DatePickerFragment();
		    newFragment.show(getFragmentManager(), "datePicker");
		}
	  
	 //Web service class to get Regitrtion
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
				// An empty node list leaves the form as it is, with no message.
				NodeList nl = objElement.getElementsByTagName("PatientNewRegistration");
				if (nl.getLength()>0) {				
					  Element obje = (Element) nl.item(0);
					 //Check Weater it is success or not
					  String strResult=objparser.getValue(obje, "Result");
					  // The comparison ignores case, so TRUE also counts as success; any other
					  // value shows the element's text from getElementValue.
					  if(!strResult.equalsIgnoreCase("true")){						 
					  	Toast.makeText(getApplicationContext(), objparser.getElementValue(obje), Toast.LENGTH_LONG).show();						
					  }				  
					  else{
						  Common.REG_V2_EntityID=objparser.getValue(obje, "EntityID");
						  // Boolean.parseBoolean gives true only for the text true in any case;
						  // anything else, null included, gives false.
						  Common.REG_V2_ChangePasswordRequired=Boolean.parseBoolean(objparser.getValue(obje, "ChangePasswordRequired"));
						  Common.REG_V2_FullName=objparser.getValue(obje, "FullName");
						  Common.REG_V2_LoginUsername=objparser.getValue(obje, "LoginUsername");
						  Common.REG_V2_Email  =objparser.getValue(obje, "Email");
						  
						  //Move the next Screen.
						  Intent intent = new Intent(getApplicationContext(), PatientAgreementActivity.class);
						  startActivity(intent);
						  // Finishing here keeps back navigation from returning to a form that has
						  // already registered.
						  finish();
						  
					  }
				}	
				
			}
			
		}

	  

}
