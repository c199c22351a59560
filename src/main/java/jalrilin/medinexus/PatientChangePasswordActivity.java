/*
 * Lets the newly registered patient set a password and sends it to the ChangePassword call,
 * together with the Common.REG_V2_EntityID stored by the registration screen. Continue checks that
 * both fields are filled and match exactly before starting a WebServicesTaskAdv. That task's
 * onPostExecute shows the server's text and opens PatientThankYouActivity only on success. Cancel
 * returns to PatientWelcomeActivity instead of simply closing. Without the custom build, the
 * facility logo is loaded and the heading and note are tinted from Common's RGB values.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class PatientChangePasswordActivity extends Activity {

	//UI
	EditText txtNewPassword;
	EditText txtRetypePassword;
	
	//Label
	TextView lblHeading;
	TextView lblMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_change_password);
		
		txtNewPassword=(EditText)findViewById(R.id.txtNewPassword);
		txtRetypePassword=(EditText)findViewById(R.id.txtRetypePassword);
		
		//Continue Button.
		final TextView btnContinue = (TextView) findViewById(R.id.btnContinue);
		  btnContinue.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	
		    	// EditText.length() is the length of the current text, so a single space counts as
		    	// filled; no length or strength rule applies.
		    	if(txtNewPassword.length()==0){
		    		Toast.makeText(getApplicationContext(), "Enter password", Toast.LENGTH_LONG).show();
		    	}
		    	else if (txtRetypePassword.length()==0){
		    		Toast.makeText(getApplicationContext(), "Enter confirm password", Toast.LENGTH_LONG).show();
		    	}
		    	else if (!txtNewPassword.getText().toString().equals(txtRetypePassword.getText().toString())){
		    		Toast.makeText(getApplicationContext(), "Passwords must be identical", Toast.LENGTH_LONG).show();
		    	}
		    	else{
			    	//Webservice Called...
			    	WebServicesTaskAdv task=new  WebServicesTaskAdv  (PatientChangePasswordActivity. this,"ChangePassword");
					task.parameterList .put("EntityID",Common.REG_V2_EntityID);
					// Only the new password is sent; the retype field is never transmitted.
					task.parameterList .put("Password",txtNewPassword.getText().toString());
					task.execute(); 
		    	}
		    	
		    }
		   });  
		  
		  //Cancel Button.
			  final TextView btnCancel = (TextView) findViewById(R.id.btnCancel);
			  btnCancel.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	
			    	// Cancel starts a fresh PatientWelcomeActivity and finishes this one, so the
			    	// user lands on the email step again rather than leaving the flow.
			    	Intent intent = new Intent(PatientChangePasswordActivity.this , PatientWelcomeActivity.class);
			    	startActivity(intent);
			    	finish();
			    	
			    }
			   });  
		  
		  // In the custom build this block is skipped, leaving the layout's own logo and colors.
		  if(!Common.IS_CUSTOM_APP){
		  
			//SHow the logo
			  		ImageView imageViewlogo=(ImageView)findViewById(R.id.imageViewlogo); 
			  		ImageLoader loader=new ImageLoader(getApplicationContext());
			  		loader.DisplayImage(Common.REG_FacilityLogo,imageViewlogo);
			  		
			  		// Loading Heading and message lable:
			  		lblHeading = (TextView) findViewById(R.id.textViewNewPatient);
			  		lblMessage = (TextView) findViewById(R.id.textViewBottomNote);
			  		// Color.argb takes alpha first; 255 keeps the text opaque.
			  		int customTextColor = Color.argb(255, Common.RED_TXT_VAL, Common.GRN_TXT_VAL, Common.BLU_TXT_VAL);
			  		lblHeading.setTextColor(customTextColor);
			  		lblMessage.setTextColor(customTextColor);
		  }
		  
		  
		  
	}
	
	
	 //Web service class to get ChageUserPassword details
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
					NodeList nl = objElement.getElementsByTagName("ChangePassword");
					// Whatever text comes back is shown; the flow moves on only when Result is true.
					if (nl.getLength()>0) {				
						  Element obje = (Element) nl.item(0);
						 
						  	Toast.makeText(getApplicationContext(), objparser.getElementValue(obje), Toast.LENGTH_LONG).show();
						  // The check ignores case, so TRUE also passes; on failure the toast
						  // above is all the user sees, and the form stays.
						  if(!objparser.getValue(obje, "Result").equalsIgnoreCase("true"))
							  return;
						  
						  //Move the next Screen.
						  Intent intent = new Intent(getApplicationContext(), PatientThankYouActivity.class);
						  startActivity(intent);
						  // Finishing removes the password form from the back stack, so Back from
						  // the thank-you screen does not return to it.
						  finish();
						  
					}	
					
				}
				
			}

}
