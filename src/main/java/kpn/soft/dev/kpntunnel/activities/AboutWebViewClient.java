/*
 * Sends every link clicked in the About WebView to an ACTION_VIEW intent, and returns true so the
 * WebView itself never loads the URL.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AboutWebViewClient    extends WebViewClient {

    final About about;
    
    AboutWebViewClient(About about) {
        this.about = about;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);
        
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        
        about.startActivity(intent);
        
        return true;
    }
}
