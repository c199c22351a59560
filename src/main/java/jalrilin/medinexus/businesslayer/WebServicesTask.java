/*
 * Runs one SOAP call off the UI thread. onPreExecute shows a non-cancelable progress dialog.
 * doInBackground builds a request from parameterList, posts it to one of two Common URLs and
 * stores the primitive result in strReturnString. onPostExecute then shows an error toast on an
 * empty result and dismisses the dialog. Cookie headers in each response are saved as preferences
 * and sent back on later calls while SetSession is true, so callers must fill parameterList and
 * set SetSession before execute.
 */
package jalrilin.medinexus.businesslayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServicesTask extends AsyncTask<Void, Void, Void> {

	/**
	 * When false, the stored cookie is not sent, though cookies in the response are still saved.
	 */
	public boolean SetSession	=	true;
	boolean _isDefaultURLRequest = false;
	public HashMap<String, Object> parameterList = new HashMap<String, Object>();
	/**
	 * Stays empty if the call fails, which onPostExecute reports as a connection error.
	 */
	public String strReturnString = "";
	String _MethodName;
	Activity _activity;
	
	private ProgressDialog dialog = null;
	public WebServicesTask(Activity activity, String MethodName)
	{
		_activity = activity;
		_MethodName = MethodName;
		dialog = new ProgressDialog(_activity);
		// This constructor always targets Common.REGION_URL_Default.
		_isDefaultURLRequest=true;
	}

	public WebServicesTask(Activity activity, String MethodName, boolean isDefaultURLRequest)
	{
		_activity = activity;
		_MethodName = MethodName;
		dialog = new ProgressDialog(_activity);
		_isDefaultURLRequest=isDefaultURLRequest;
	}
	
	@Override
	protected void onPostExecute(Void result) {	
		if(strReturnString == null || strReturnString.equalsIgnoreCase("")) {
			Toast.makeText(_activity, "Error while connecting to server.", Toast.LENGTH_LONG).show();
		}
		super.onPostExecute(result);	
		
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Loading...");
		if(!dialog.isShowing()){
			dialog.show();
		}
		dialog.setCancelable(false);
	}

	@Override
	protected void onCancelled(Void result) {
		super.onCancelled(result);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Void doInBackground(Void... params) {
		String SOAP_ACTION = Common.Action(_MethodName);
		String SOAP_ADDRESS;
		if(_isDefaultURLRequest)
		{
			SOAP_ADDRESS = Common.REGION_URL_Default;
		}
		else
		{
			SOAP_ADDRESS = Common.REGION_URL;
		}
		Log.d("URL", SOAP_ADDRESS);
		
		SoapObject request = new SoapObject(Common.NAMESPACE, _MethodName);
		if(parameterList.size()>0)
		{
			for (String strKey : parameterList.keySet()) {
				request.addProperty(strKey, parameterList.get(strKey));
				Log.d("KEY",strKey+">"+parameterList.get(strKey));
			}
		}
		
		//Spin up the envelope to be able to send to the .net server in the correct formatting.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.xsd = "http://www.w3.org/2001/XMLSchema";
		envelope.enc = "http://schemas.xmlsoap.org/soap/encoding/";
		envelope.dotNet = true;
		//Set the object to be output.
		envelope.setOutputSoapObject(request);
		Log.d("REQUEST", envelope.env.toString());
		try {
			HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
			String strCookie = Common.getPreference(_activity, "Set-Cookie", "");
			Log.d("Cookie", strCookie.equalsIgnoreCase("") ? "none" : "present");
			List<HeaderProperty> headerList = null;
			// A stored cookie is attached only when it is non-empty; otherwise a null header list
			// is passed to the transport.
			if(SetSession && !strCookie.equalsIgnoreCase(""))
			{
				HeaderProperty headerPropertyObj=new HeaderProperty("cookie", strCookie);
				headerList = new ArrayList<HeaderProperty>();
				headerList.add(headerPropertyObj);
			}
			headerList=androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
			for (HeaderProperty headerProperty : headerList) {
				String headerKey = headerProperty.getKey();
				String headerValue = headerProperty.getValue();
				boolean isCookieHeader = headerKey!=null && headerKey.toLowerCase().contains("cookie");
				Log.d("RESPONSE-"+headerKey, isCookieHeader ? "<hidden>" : headerValue);
				
				// Keep the session cookie for later requests
				if(isCookieHeader)
				{
					// The header name is used as the preference key, and the key read back before
					// each request is Set-Cookie, so only a header spelled that way is resent.
					Common.setPreference(_activity, headerKey, headerValue);
				}
			}
				
			// The cast expects a primitive result; a complex response throws here, the catch below
			// only logs it, and strReturnString stays empty for onPostExecute.
			SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
			strReturnString = response.toString();
			Log.d("Response", strReturnString.length() + " characters");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
