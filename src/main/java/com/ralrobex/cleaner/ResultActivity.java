/*
 * Shows a banner ad and a message giving the megabytes cleaned, read from the "cleanMemo" extra
 * that MyActivity puts on its intent.
 */
package com.ralrobex.cleaner;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ResultActivity extends ActionBarActivity {

    private TextView textMemoClean;
    private Typeface typeface;
    private Bundle memoClean;

    private AdView adView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);

        AdRequest adRequest;

        adView = (AdView) findViewById(R.id.adViewHelp);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Once a load result arrives, the banner is shown on success or removed from the layout on
        // failure.
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);

                super.onAdLoaded();
            }


            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });

        textMemoClean = (TextView) findViewById(R.id.textMemoClean);

        // Holds the long that MyActivity stored under "cleanMemo".
        memoClean = getIntent().getExtras();

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        textMemoClean.setTypeface(typeface);

        // toString prints the long as whole megabytes, so 65 gives "The total memory cleaned: 65
        // MB".
        textMemoClean.setText("The cleaning is finished.\nThe total memory cleaned: "+
                    memoClean.get("cleanMemo").toString() + " MB");

    }
}
