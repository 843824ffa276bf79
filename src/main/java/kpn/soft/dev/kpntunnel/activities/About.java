/*
 * Shows an about page: onCreate decodes the Base64 text from KPNCore.about() and loads it as UTF-8
 * HTML into a WebView, which becomes the whole content view, with AboutWebViewClient given this
 * activity. The back key and the action-bar home arrow both close the screen.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import kpn.soft.dev.kpntunnel.natives.KPNCore;
import kpn.soft.dev.kpntunnel.util.Base64Codec;

public class About extends android.support.v7.app.AppCompatActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow, which onOptionsItemSelected treats as a request to close.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        WebView webView = new WebView(this);
        String data = Base64Codec.decode(KPNCore.about());
        webView.loadData(data, "text/html; charset=UTF-8", null);
        webView.setWebViewClient(new AboutWebViewClient(this));
        setContentView(webView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if(item.getItemId()== android.R.id.home){
            finish();
        }
        // Returns true for every item, so the event counts as handled even when it was not the
        // home arrow.
        return true;
    }
}
