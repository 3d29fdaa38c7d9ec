/*
 * Shows one web page whose address comes from the URL intent extra, with a loading overlay until a
 * page finishes. Back first walks the WebView's history. Only when no history is left does it show
 * the interstitial ad loaded in onCreate and close the activity. The action bar's up arrow takes
 * the same path.
 */
package com.ixdetra.movieschedule;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdetra.movieschedule.helper.ADHelper;

public class WebAct extends AppCompatActivity
{
    ImageView ivLoading;
    WebView wvTv;
    LinearLayout llLoading;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String url = getIntent().getStringExtra("URL");

        llLoading = findViewById(R.id.ll_loading);
        llLoading.setVisibility(View.VISIBLE);

        ivLoading = findViewById(R.id.iv_loading);
        ivLoading.setBackgroundResource(R.drawable.ani_loading);
        ((AnimationDrawable)ivLoading.getBackground()).start();

        wvTv = findViewById(R.id.wv_tv);
        // Scripts and script-opened windows are allowed, while file URLs get no access to other
        // files or to other origins.
        wvTv.getSettings().setJavaScriptEnabled(true);
        wvTv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvTv.getSettings().setBuiltInZoomControls(true);
        wvTv.getSettings().setSupportZoom(false);
        wvTv.getSettings().setLoadWithOverviewMode(true);
        wvTv.getSettings().setUseWideViewPort(true);
        wvTv.getSettings().setAllowFileAccessFromFileURLs(false);
        wvTv.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wvTv.getSettings().setAppCacheEnabled(true);
        // Colour 0 is fully transparent, so the layout behind shows until the page paints.
        wvTv.setBackgroundColor(0);
        wvTv.setWebViewClient(new WebViewClient()
        {
            // Runs for each finished page, including later navigations; hiding an already hidden
            // overlay changes nothing.
            @Override public void onPageFinished(WebView view, String url)
            {
                llLoading.setVisibility(View.GONE);
            }
        });

        try
        {
            wvTv.loadUrl(url);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Loaded here so it can be shown when the user leaves through onBackPressed.
        ADHelper.loadAdmobInterstitialAd(this);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed()
    {
        // Either check being true goes back one page instead of leaving the activity.
        if(wvTv.copyBackForwardList().getCurrentIndex() > 0 || wvTv.canGoBack())
        {
            wvTv.goBack();
        }
        else
        {
            ADHelper.displayInterstitial();
            super.onBackPressed();
        }
    }
}
