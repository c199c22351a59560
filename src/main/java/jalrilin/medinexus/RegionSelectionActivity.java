/*
 * Lists the region names from resources. Tapping one saves its position and makes that region's
 * service, help phone and help e-mail current in Common. It then opens the login in place of this
 * screen.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jalrilin.medinexus.businesslayer.Common;

/**
 * Lists the regions; a tap makes that region's service, phone and e-mail current and opens the
 * login, where its agreement is shown again.
 */
public class RegionSelectionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_selection);

        ListView listViewRegions = (ListView) findViewById(R.id.listViewRegions);
        listViewRegions.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.region_names)));
        listViewRegions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes four parallel arrays, so region_names, region_urls,
                // region_phones and region_emails must keep the same order and length; position 0
                // takes the first entry of each.
                Common.setPreference(RegionSelectionActivity.this, "RegionPosition", String.valueOf(position));
                Common.REGION_URL = getResources().getStringArray(R.array.region_urls)[position];
                Common.REGION_PHONE = getResources().getStringArray(R.array.region_phones)[position];
                Common.REGION_EMAIL = getResources().getStringArray(R.array.region_emails)[position];
                // Cleared so the login asks for the new region's agreement before anything else.
                Common.CONST_IsAgreementAccepted = false;
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        });
    }
}
