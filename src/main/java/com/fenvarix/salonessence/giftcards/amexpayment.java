/*
 * Runs a payment page in a WebView and waits for a page whose URL carries a transid query
 * parameter. The first URL comes from the "url" extra. As soon as any page that starts loading has
 * a non-empty transid, the activity returns it to its caller with RESULT_OK and closes.
 */
package com.fenvarix.salonessence.giftcards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.header.Header;

public class amexpayment extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amexpayment);
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Payment");

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Uri uri = Uri.parse(url);
                // getQueryParameter throws on opaque URIs such as mailto: links, so only
                // hierarchical URLs are checked.
                String transid = uri.isHierarchical() ? uri.getQueryParameter("transid") : null;
                if (transid != null && transid.length() > 0) {
                    setResult(RESULT_OK, new Intent().putExtra("transid", transid));
                    finish();
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
