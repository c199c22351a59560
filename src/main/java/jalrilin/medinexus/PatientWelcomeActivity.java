/*
 * Confirms the patient's email after registration and then hands off to the password screen. The
 * field starts with Common.REG_V2_Email from the registration reply. Continue checks that it is
 * non-empty and well-formed, then sends it to UpdateContactDetails with Common.REG_V2_EntityID and
 * an empty mobile number. The task's onPostExecute shows whatever text the reply element holds and
 * moves on to PatientChangePasswordActivity. ShowAgreement builds a separate agreement dialog that
 * loads a web page and records acceptance in Common.CONST_IsAgreementAccepted.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import jalrilin.medinexus.businesslayer.Common;
import jalrilin.medinexus.businesslayer.ImageLoader;
import jalrilin.medinexus.businesslayer.WebServicesTask;
import jalrilin.medinexus.businesslayer.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PatientWelcomeActivity extends Activity {
	
	EditText editTextEmail;	
	TextView lblUsername;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_welcome);
		
		editTextEmail=(EditText)findViewById(R.id.editTextEmail);
		editTextEmail.setText(Common.REG_V2_Email);
		
		//Continue Button.
		final TextView btnContinue= (TextView) findViewById(R.id.btnContinue);
		  btnContinue.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	
		    	// The blank check comes first, so an empty field gets its own message instead of
		    	// the format one.
		    	if(editTextEmail.length()==0){
		    		Toast.makeText(getApplicationContext(), "Email address cannot be blank.", Toast.LENGTH_LONG).show();
		    	}
		    	//Email Format
		    	else if(!isValidEmail(editTextEmail.getText())){
		    		Toast.makeText(getApplicationContext(), "Please enter a valid email address.", Toast.LENGTH_LONG).show();
		    	}
		    	else{
		    		//Call the UpdateContactDetails API:
		    		WebServicesTaskAdv task=new  WebServicesTaskAdv  (PatientWelcomeActivity. this,"UpdateContactDetails");
					task.parameterList.put("EntityID",Common.REG_V2_EntityID);
					task.parameterList.put("email",editTextEmail.getText().toString());
					// The mobile number is always sent as an empty string; this screen has no
					// field for it.
					task.parameterList.put("mobile","");
					task.execute(); 
		    	}
		    
		    }
		  });
		  
		  //Cancel Button.
		  final TextView btnCancel= (TextView) findViewById(R.id.btnCancel);
		  btnCancel.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	
			    	// Cancel starts a new PatientAgreementActivity and closes this screen.
			    	Intent intent = new Intent(PatientWelcomeActivity. this, PatientAgreementActivity.class);
			    	startActivity(intent);
			    	finish();
			    	
			    }
			  });
		  		
		  		//Load the username
		  		lblUsername = (TextView) findViewById(R.id.textViewUsername);
		  		lblUsername.setText(Common.REG_V2_LoginUsername);
		  		
		  		if(!Common.IS_CUSTOM_APP){
		  		
		  		//SHow the logo
			 		ImageView imageViewlogo=(ImageView)findViewById(R.id.imageViewlogo); 
			 		ImageLoader loader=new ImageLoader(getApplicationContext());
			 		loader.DisplayImage(Common.REG_FacilityLogo,imageViewlogo); 
			 		
		  		}
		  
	}
	
	public void ShowAgreement(){

        // Accept only sets the shared flag and lets the dialog close; Decline opens a second
        // dialog where OK finishes this whole activity and Cancel just dismisses the confirmation.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Agreement");
        
        WebView wv=new WebView(this);
        // The dialog's body is a WebView loading the page from Common.RegionPatientAgreementUrl().
        wv.loadUrl(Common.RegionPatientAgreementUrl());
        alert.setView(wv);

        alert.setIcon(R.drawable.ic_launcher);

        alert.setPositiveButton("Accept",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
            	// The flag lives in Common, so it outlasts this dialog and activity; nothing in
            	// this file reads it.
            	Common.CONST_IsAgreementAccepted=true;
            }
        });

        // Adding Negative Button

        alert.setNegativeButton("Decline", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
            	//Cofirmation
            	AlertDialog.Builder alert = new AlertDialog.Builder(PatientWelcomeActivity.this);
                alert.setTitle("Agreement");
                alert.setMessage("Are you want to decline?");  
                alert.setIcon(R.drawable.ic_launcher);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                   
                     finish();
                    }
                  });
                  alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    }
                  });
                  alert.show();

            }
        });

        // Showing Alert Message

        alert.show();	

	}
	
	
	
    /**
     * A null input gives false; otherwise the whole text must match Android's
     * Patterns.EMAIL_ADDRESS, so name.example.com with no @ is rejected.
     */
    public static final boolean isValidEmail(CharSequence target) 
    {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
	
	//Web service class to update the contact details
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
			// Unlike the other screens, no Result value is checked: any reply containing an
			// UpdateContactDetails element moves the user on, with its text shown as a toast.
			NodeList nl = objElement.getElementsByTagName("UpdateContactDetails");
			if (nl.getLength()>0) {				
				  Element obje = (Element) nl.item(0);				 
			  	Toast.makeText(getApplicationContext(), objparser.getElementValue(obje), Toast.LENGTH_LONG).show();
			  
				 //Move the next Screen.
				 Intent intent = new Intent(PatientWelcomeActivity. this, PatientChangePasswordActivity.class);
				 startActivity(intent);
				 // Because this screen finishes, Cancel on the password screen has to start a new
				 // welcome screen, which it does.
				 finish();
				  
			}	
			
		}
		
	}
	

}
