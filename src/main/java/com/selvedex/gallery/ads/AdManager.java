/*
 * Loads and shows Mobile Ads SDK ads for the gallery screens, and now and then offers a rating
 * dialog. getInstance keeps one instance per Context. Its constructor builds the interstitial and
 * starts the first load, and the interstitial's listener starts another load whenever one fails or
 * is closed. The banner and native loaders keep their target view hidden until an ad arrives. Each
 * load or show path first checks AppController.isSubscribed() and, when that returns true, does
 * nothing or hides the view.
 */
package com.selvedex.gallery.ads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.selvedex.gallery.R;
import com.selvedex.gallery.dialogs.RatingDialog;
import com.selvedex.gallery.utils.AppController;

import java.util.List;
import java.util.Random;

public class AdManager {
    /**
     * Shared instance handed out by getInstance; it is replaced whenever a different Context asks
     * for it.
     */
    private static AdManager instance;
    private Context context;
    private InterstitialAd interstitialAd;
    private final RatingDialog ratingDialog;

    private long lastAdTime = 0;

    /**
     * Builds the rating dialog and the interstitial, reads the interstitial ad unit id from the
     * string resources, and starts the first interstitial load at once.
     */
    public AdManager(Context context) {
        this.context = context;
        ratingDialog = new RatingDialog(context);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.intertial_ad_id));
        interstitialAd.setAdListener(new FullScreenAdListener(context) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Each failure starts a new load right away, with no delay or retry count in this
                // code.
                loadInterstitial();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // An interstitial can be shown only once, so a fresh one is requested as soon as
                // the current one closes.
                loadInterstitial();
            }
        });

        loadInterstitial();

    }

    public static AdManager getInstance(Context context) {
        // Context is compared by reference. A call from another Activity builds a new manager,
        // which creates a new interstitial and starts a new load, while repeat calls from the same
        // Context reuse the existing one.
        if (instance == null || instance.context != context) {
            instance = new AdManager(context);
        }
        return instance;
    }

    /**
     * Random.nextInt(bound) yields 0 to bound-1 and the dialog opens only on 1, so the chance is
     * 1/bound for a bound of 2 or more. With bound 5, the values 0 to 4 give a 20% chance. A bound
     * of 1 always yields 0 and never shows the dialog, and a bound of 0 or below makes nextInt
     * throw IllegalArgumentException.
     */
    public void maybeShowRating(int bound) {
        int i = new Random().nextInt(bound);
        Log.d("LoadAds", "ratingDialogRandom: " + i);
        if (i == 1) {
            if (!AppController.isRateUsDialogOpened()) {
                ratingDialog.show();
            }
        }
    }

    /**
     * Called from the constructor, from the interstitial listener and from
     * showInterstitialRandomly.
     */
    public void loadInterstitial() {
        if (AppController.isSubscribed()) return;
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }


    /**
     * A bound of 1 means always try to show. Any other bound shows with chance 1/bound, drawn as
     * in maybeShowRating, so bound 3 shows on about one call in three. When no ad is ready and
     * none is loading, a load starts instead so a later call can show one. The random number is
     * drawn before the bound check, so a bound of 0 or below throws.
     */
    public void showInterstitialRandomly(int bound) {

        if (AppController.isSubscribed())
            return;

        int adsNum = new Random().nextInt(bound);
        Log.d("Advert random", "Ads num :- " + adsNum);

        if (bound == 1) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else if (!interstitialAd.isLoading()) {
                loadInterstitial();
            }
        } else {
            if (adsNum == 1) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else if (!interstitialAd.isLoading()) {
                    loadInterstitial();
                }
            }
        }

    }


    /**
     * The banner is hidden at once and made visible only when onAdLoaded fires, so a failed load
     * leaves no empty space. For subscribed users it is hidden and no request is made.
     */
    public void loadBannerAd(AdView adView) {

        if (AppController.isSubscribed()) {
            adView.setVisibility(View.GONE);
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * The container is hidden first so nothing shows before an ad arrives, or at all when the user
     * is subscribed. layoutId must inflate to a UnifiedNativeAdView whose children carry the
     * appinstall ids looked up below, since each one is cast to its widget type without a check.
     */
    public void loadNativeAd(FrameLayout adContainer, int layoutId) {
        adContainer.setVisibility(View.GONE);

        if (AppController.isSubscribed()) {
            return;
        }

        AdLoader.Builder builder = new AdLoader.Builder(context,
                context.getResources().getString(R.string.native_ads_id));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(layoutId, null);
                // Each loaded ad replaces whatever the container held, so repeated loads into the
                // same container never stack views.
                adContainer.removeAllViews();
                adContainer.addView(adView);
                adContainer.setVisibility(View.VISIBLE);
                // Inner padding comes from the _6sdp dimension, truncated from float pixels to
                // int.
                int val = (int) context.getResources().getDimension(R.dimen._6sdp);
                adContainer.setPadding(val, val, val, val);
                VideoController vc = nativeAd.getVideoController();
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });


                // These calls tell the SDK which view holds which asset; the getters below return
                // the same views.
                adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));

                adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                adView.setPriceView(adView.findViewById(R.id.appinstall_price));
                adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));


                TextView headLine = (TextView) adView.getHeadlineView();
                headLine.setText(nativeAd.getHeadline());
                Button ctaText = (Button) adView.getCallToActionView();
                ctaText.setText(nativeAd.getCallToAction());

                // A missing icon or icon view throws here. The exception is printed and the rest
                // of the ad is still bound.
                try {
                    ImageView imageView = (ImageView) adView.getIconView();
                    imageView.setImageDrawable(nativeAd.getIcon().getDrawable());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
                ImageView adImageView = (ImageView) adView.findViewById(R.id.appinstall_image);
                // Media view when the video controller reports content, image view otherwise.
                if (vc.hasVideoContent()) {
                    adView.setMediaView(mediaView);
                    adImageView.setVisibility(View.GONE);
                } else {
                    adView.setImageView(adImageView);
                    mediaView.setVisibility(View.GONE);

                    List<NativeAd.Image> images = nativeAd.getImages();

                    if (images != null && images.size() > 0) {
                        adImageView.setImageDrawable(images.get(0).getDrawable());
                    }
                }

                // A null price hides its view with GONE, which removes its space from the layout.
                if (nativeAd.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.GONE);
                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                }

                // Unlike price and rating, the store view is hidden with INVISIBLE, which keeps
                // its space. Any exception here is printed and binding goes on.
                try {
                    if (nativeAd.getStore() == null) {
                        adView.getStoreView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getStoreView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The star rating is a Double, converted with floatValue for the RatingBar.
                if (nativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.GONE);
                } else {
                    ((RatingBar) adView.getStarRatingView())
                            .setRating(nativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }


                // Called last, once every asset view is assigned and filled, to tie the view to
                // this ad.
                adView.setNativeAd(nativeAd);
            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Handle the failure by logging, altering the UI, and so on.
                Log.d("LoadAds", "AdvanceNative : onAdFailedToLoad: ");
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to load"
                        + " another.");
                // A failed load leaves the container hidden, and no retry is made here.
                adContainer.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
        };

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .build();

        // The loader is built and fired in one chain and not kept, so each call makes one request
        // with default native options.
        builder.withAdListener(adListener).withNativeAdOptions(adOptions).build().loadAd(new AdRequest.Builder().build());

    }


}
