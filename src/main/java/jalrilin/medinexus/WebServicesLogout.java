/*
 * Calls the Logout web method; when it completes, opens the login screen and finishes the activity
 * that started it, which it keeps in _activity for use after the call returns.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.content.Intent;

import jalrilin.medinexus.businesslayer.WebServicesTask;

public class WebServicesLogout extends WebServicesTask {
    Activity _activity;
    public WebServicesLogout(Activity activity) {
        super(activity, "Logout");
        _activity=activity;
    }
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Intent intent = new Intent(this._activity, LogintPatientActivity.class);
        this._activity.startActivity(intent);
        this._activity.finish();
    }
}
