/*
 * Keeps links opened inside the WebView loading in that same view.
 */
package com.milerix.FinaleOfThrone;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyWebViewClient extends WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view,String url)  {
        view.loadUrl(url);
        return true;
    }
}
