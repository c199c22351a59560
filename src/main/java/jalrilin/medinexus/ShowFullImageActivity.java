/*
 * Shows one image full screen by wrapping the URL extra in a small HTML page and loading that page
 * into a WebView with zoom turned on. The style rule limits the image to the page width while
 * keeping its proportions, and wide viewport with overview mode opens the page zoomed out to fit.
 */
package jalrilin.medinexus;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class ShowFullImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_full_image);

        WebView webView1=(WebView)findViewById(R.id.webView1);
        // getExtras is read without a null check, so this screen expects to be started with a URL
        // extra, as ShowAttachmentActivity does.
        String imgURL=getIntent().getExtras().getString("URL");
        String html="<html><head><title>Example</title>";
        html += "<meta name=\"viewport\"\"content=\"initial-scale=1 \" /><style>img{display: inline;" +
                " height: auto; max-width: 100%;}</style></head>";
        html +="<body><img src=\""+imgURL+"\" /></body></html>";

        webView1.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        webView1.getSettings().setBuiltInZoomControls(true);
        webView1.getSettings().setSupportZoom(true);

        webView1.setBackgroundColor(Color.TRANSPARENT);
        webView1.getSettings().setUseWideViewPort(true);
        webView1.getSettings().setLoadWithOverviewMode(true);

        // Setting a WebViewClient keeps any navigation inside this WebView instead of handing it
        // to another app.
        webView1.setWebViewClient(new WebViewClient() {
        });
        webView1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_LONG).show();

        Toast.makeText(getApplicationContext(),"Loading...",Toast.LENGTH_LONG).show();
    }
}
