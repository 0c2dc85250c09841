/*
 * Builds a vertical layout in code with a title line above a WebView, both filled from the "title"
 * and "url" extras of the launching intent.
 */
package ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A web page with its title. */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        WebView web = new WebView(this);
        // Loading begins before the view is added, with the URL taken as given.
        web.loadUrl(getIntent().getStringExtra("url"));
        layout.addView(title);
        layout.addView(web);
        setContentView(layout);
    }
}
