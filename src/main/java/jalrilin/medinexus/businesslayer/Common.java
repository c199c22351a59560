package jalrilin.medinexus.businesslayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import jalrilin.medinexus.R;

/**
 * Global values shared by the screens: the logged-in user, the registration and forwarding state,
 * the region, and the settings of this build.
 */
public class Common {

	// Settings of this build. IS_CUSTOM_APP is cleared by the non-custom registration flow.
	public static boolean IS_PIN_LOGIN = true;
	public static boolean IS_CUSTOM_APP = true;
	public static int CUSTOM_FACILITY_ID = 7;
	public static String CUSTOM_APP_NAME = "Medinexus Mobile";
	public static String CUSTOM_FACILITY_NAME = "Medinexus Imaging";
	public static String CUSTOM_TXT_COL = "#1A4F8B";
	public static String CUSTOM_TAB_TXTCOLOR = "#FFFFFF";
	/**
	 * These are the decimal red, green and blue of CUSTOM_TXT_COL: 0x1A = 26, 0x4F = 79, 0x8B =
	 * 139. Change them together.
	 */
	public static int RED_TXT_VAL = 26;
	public static int GRN_TXT_VAL = 79;
	public static int BLU_TXT_VAL = 139;

	public static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Separate from the "prefsMNPatient" file read by the welcome screen.
	 */
	private static final String PREFS_NAME = "prefsMNCommon";

	/** The service used by every call; the medinexus.url system property points it elsewhere. */
	public static String REGION_URL_Default = System.getProperty("medinexus.url",
			"https://portal.service.example/test/ht/portalwebservice.asmx");

	// Region chosen at start.
	public static String REGION_URL = "";
	public static String REGION_PHONE = "";
	public static String REGION_EMAIL = "";

	// Logged-in user.
	public static boolean IsLoggedIn = false;
	public static boolean CONST_IsAgreementAccepted = false;
	public static String CONST_LoginUsername = "";
	public static String CONST_ChangePasswordRequired = "";
	public static String CONST_FullName = "";
	public static String CONST_LastLoggedOn = "";
	public static int CONST_EntityID = 0;
	public static int CONST_DbUserID = 0;
	public static int CONST_FacilityID = 0;
	public static int CONST_DoctorID = 0;
	public static int CONST_LogID = 0;
	public static int CONST_ReportingEntity = 0;

	// Facility found by the new-patient lookup.
	public static String REG_FacilityID = "";
	public static String REG_FacilityName = "";
	public static String REG_FacilityLogo = "";
	public static String REG_Email = "";
	public static String REG_Phone = "";

	// Patient made by the new registration.
	public static String REG_V2_EntityID = "";
	public static boolean REG_V2_ChangePasswordRequired = false;
	public static String REG_V2_FullName = "";
	public static String REG_V2_LoginUsername = "";
	public static String REG_V2_Email = "";

	// Report opened from the inbox.
	public static String MESSAGE_ReportRefID = "";
	public static String MESSAGE_PatientName = "";
	public static String MESSAGE_ReportTitle = "";

	// Report being forwarded and the doctor it goes to.
	public static String FWD_ReportRefID = "";
	public static String FWD_Subject = "";
	public static String FWD_FromDoc = "";
	public static String FWD_ToDoc = "";
	public static String FWD_Doctor_ID = "";
	public static String FWD_FacilityDoctorID = "";

	public static String Action(String methodName) {
		return NAMESPACE + methodName;
	}

	/** A page that sits beside the region's service. */
	private static String RegionPage(String page) {
		// Keeps REGION_URL up to its last '/': ".../test/ht/portalwebservice.asmx" gives
		// ".../test/ht/Agreement.htm". With no '/' at all, or an empty REGION_URL, only the page
		// name is returned.
		return REGION_URL.substring(0, REGION_URL.lastIndexOf('/') + 1) + page;
	}

	public static String RegionAgreementUrl() {
		return RegionPage("Agreement.htm");
	}

	public static String RegionPatientAgreementUrl() {
		return RegionPage("PatientAgreement.htm");
	}

	public static String getPreference(Context context, String key, String defaultValue) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void setPreference(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored before the caller goes on; its
		// result is ignored.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** Shows the region's help phone and e-mail in the screen's help box. */
	public static void Loadfooter(Activity activity, View helpBox) {
		((TextView) helpBox.findViewById(R.id.textViewHelpPhone)).setText(REGION_PHONE);
		((TextView) helpBox.findViewById(R.id.textViewHelpEmail)).setText(REGION_EMAIL);
	}
}
