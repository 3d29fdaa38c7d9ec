/*
 * Shows AdMob ads for an Activity: a banner from its layout, a shared medium-rectangle view and a
 * full-screen interstitial. The rectangle and the interstitial sit in static fields, so every
 * Activity in the process shares them. loadAdmobInterstitialAd has to run, and its ad has to
 * finish loading, before displayInterstitial shows anything. While the interstitial is open the
 * music stream is muted, and it is unmuted when the ad closes.
 */
package com.ixdetra.movieschedule.helper;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetra.movieschedule.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ADHelper {
    /**
     * One rectangle view reused by every caller; getRectangleAd creates it and loads it once.
     */
    private static AdView adRectangleView;
    /**
     * Replaced on every loadAdmobInterstitialAd call and read by displayInterstitial.
     */
    private static InterstitialAd interstitial;

    public static void settingAd(Activity act) {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
        // The Activity's layout must contain adview_admob, because the view is used without a null
        // check.
        final AdView admobAdView = act.findViewById(R.id.adview_admob);

        admobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    // On a failed load the banner is destroyed and set to GONE so it takes no
                    // layout space; any exception from this is ignored.
                    admobAdView.destroy();
                    admobAdView.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });

        // Made visible before the load starts; if the load fails, the listener hides it again.
        admobAdView.setVisibility(View.VISIBLE);
        admobAdView.loadAd(adRequest);
    }

    public static void initRectangleAd(Activity _act) {
        // Calls getRectangleAd only for its side effect, so the shared view is built and its ad
        // starts loading before a screen needs it.
        getRectangleAd(_act);
    }


    public static AdView getRectangleAd(Activity _act) {
        // On reuse the same view is returned with no new ad request. It is detached from its old
        // parent first, because Android refuses to add a view that already has a parent.
        if (adRectangleView != null) {
            if (adRectangleView.getParent() != null) {
                ((ViewGroup) adRectangleView.getParent()).removeView(adRectangleView);
            }
            return adRectangleView;
        }

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
        // The shared view outlives the Activity, so it holds the application context, not _act.
        adRectangleView = new AdView(_act.getApplicationContext());
        adRectangleView.setAdUnitId(_act.getString(R.string.admob_banner_id));
        adRectangleView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        // Loading starts here, only once; later calls return this view as it is.
        adRectangleView.loadAd(adRequest);

        return adRectangleView;
    }


    public static void loadAdmobInterstitialAd(final Activity _act) {
        // Each call creates a new interstitial and drops the previous one, even if that one had
        // loaded but was never shown.
        interstitial = new InterstitialAd(_act);
        interstitial.setAdUnitId(_act.getString(R.string.admob_full_id));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // The listener keeps _act so it can reach the audio service; muting STREAM_MUSIC
                // silences other playback while the ad is on screen.
                muteSound(_act);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                unmuteSound(_act);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
        interstitial.loadAd(adRequest);
    }

    public static void displayInterstitial() {
        // Does nothing when no interstitial was requested or its ad has not finished loading, so
        // an early call simply skips the ad.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    private static void unmuteSound(Context _act) {
        AudioManager audio = (AudioManager) _act.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    private static void muteSound(Context _act) {
        AudioManager audio = (AudioManager) _act.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

}
