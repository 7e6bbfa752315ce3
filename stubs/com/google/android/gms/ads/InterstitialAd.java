// Stand-in for Google Mobile Ads (see AdRequest): a full-screen ad as a plain dialog. Tapping the
// "Ad" text counts as a click on the ad (the app is left); "Close" closes it.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterstitialAd {
    private final Context context;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad once; it must be loaded again before the next show. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final Dialog dialog = new Dialog(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setMinHeight(400);
        ad.setOnClickListener(v -> listener.onAdLeftApplication());
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        content.addView(ad);
        content.addView(close);
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> listener.onAdClosed());
        dialog.show();
    }
}
