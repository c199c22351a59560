/*
 * Final screen of the registration flow: it thanks the patient by Common.REG_V2_FullName, shows
 * the login username stored by registration, and closes when Continue is tapped. The app name in
 * the message, and whether the facility logo is shown, both depend on Common.IS_CUSTOM_APP.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jalrilin.medinexus.businesslayer.Common;
import jalrilin.medinexus.businesslayer.ImageLoader;

public class PatientThankYouActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_thank_you);
		
		//find TextView by ID
				TextView textViewNote=(TextView)findViewById(R.id.textViewNote);
				TextView textViewUsername=(TextView)findViewById(R.id.textViewUsername);
				
				//Load the note
				if(Common.IS_CUSTOM_APP)
					textViewNote.setText("Thank you " + Common.REG_V2_FullName + ". You're now ready to use " + Common.CUSTOM_APP_NAME +".\n\nPlease make a note of your new user name and password for future reference.\n\nYour registered username is:");
				else{
					textViewNote.setText("Thank you " + Common.REG_V2_FullName + ". You're now ready to use Medinexus Mobile.\n\nPlease make a note of your new user name and password for future reference.\n\nYour registered username is:");
				
				  //SHow the logo
				   ImageView imageViewlogo=(ImageView)findViewById(R.id.imageViewlogo); 
				   ImageLoader loader=new ImageLoader(getApplicationContext());
				   loader.DisplayImage(Common.REG_FacilityLogo,imageViewlogo);
				}
				
				//Load the Username:
				textViewUsername.setText(Common.REG_V2_LoginUsername);
				
				
				  //Continue Button.
				  final TextView btnContinue= (TextView) findViewById(R.id.btnContinue);
				  btnContinue.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					    	
					    	// Continue only finishes this screen and starts nothing, so navigation
					    	// falls back to whatever activity is beneath it.
					    	finish();
					    	
					    }
					  });
	}
}
