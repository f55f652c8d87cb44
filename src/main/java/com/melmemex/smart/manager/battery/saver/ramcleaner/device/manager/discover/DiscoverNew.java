/*
 * Activity that shows a web page of app listings in a WebView and turns every link tap into an app
 * launch or a store visit. A progress dialog stays up while the page loads, and MarketLinkClient
 * dismisses it when loading finishes. An interstitial ad is requested at start; a back press shows
 * it if it has loaded, and closing it finishes the activity, otherwise back behaves normally.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.discover;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.smartmanagerforandroid.notroot.required.R;

public class DiscoverNew extends AppCompatActivity {

    private WebView webView;
    ProgressDialog progressDialog;
    InterstitialAd interstitialAd;
    /**
     * Both prefixes get a package name appended: the market scheme is tried first, and the web
     * address only when no app handles it.
     */
    String marketUrl = "market://details?id=";
    String webUrl = "https://play.google.com/store/apps/details?id=";
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.discover_new);

        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new MarketLinkClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        try{
            final WebSettings webSettings = webView.getSettings();
            // JavaScript is turned on for the page; any exception from the settings call is only
            // logged and loading goes on.
            webSettings.setJavaScriptEnabled(true);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl("https://discover.example/apps/");

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.pleasewaitloading));
        progressDialog.show();

        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Finishing on close makes the back press that showed the ad end the screen.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the activity if onPageFinished never ran.
        progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }
        else{
            super.onBackPressed();
        }
    }

    // Opens the package named after "=" in the link, up to any "&", or its store page if not
    // installed.
    private final class MarketLinkClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            final Context context = DiscoverNew.this.getBaseContext();
            try {
                // Example: a link ending in id=com.a.b&hl=en splits on = with com.a.b&hl as its
                // second part, and cutting that at & leaves com.a.b; a link with no = throws here
                // and is only logged.
                String[] parts=url.split("=");
                String packageName=parts[1].split("&")[0];
                final Intent intent = DiscoverNew.this.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    // NEW_TASK is needed because the launch goes through the base context rather
                    // than the activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    try {
                        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl + packageName));
                        DiscoverNew.this.startActivity(marketIntent);
                    } catch (final ActivityNotFoundException e) {
                        final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl + packageName));
                        DiscoverNew.this.startActivity(webIntent);
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Returns true for every link, even after a failure, so the WebView never navigates
            // away from the listing page itself.
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
