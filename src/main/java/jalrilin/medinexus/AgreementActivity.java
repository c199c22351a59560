/*
 * Shows the region agreement page in a WebView with the accept control disabled until the page
 * finishes loading. Accepting sets Common.CONST_IsAgreementAccepted and closes the screen, while
 * Back is swallowed with a toast, so accepting is the only way out this class offers.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import jalrilin.medinexus.businesslayer.Common;

public class AgreementActivity extends Activity {
    TextView btnAccept;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        WebView webview1 = (WebView) findViewById(R.id.webView1);

        webview1.loadUrl(Common.RegionAgreementUrl());
        // The page-finished callback runs later on the main thread, after onCreate has assigned
        // btnAccept below, so enabling it here is not a null access.
        webview1.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                btnAccept.setEnabled(true);
            }
        });

        btnAccept = (TextView) findViewById(R.id.btnAccept);

        btnAccept.setEnabled(false);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.CONST_IsAgreementAccepted = true;
                finish();
            }
        });

    }

    @Override
    public void onBackPressed(){
        Toast.makeText(getApplicationContext(), "Please accept agreement.", Toast.LENGTH_LONG).show();
    }
}
