// Stand-in for the Unity Ads SDK (see com/unity3d/ads/UnityAds.java): a banner that, once the SDK is
// initialized, shows a plain test banner and answers through its listener; no network, no real ads.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.unity3d.ads.UnityAds;

public class BannerView extends FrameLayout {
    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerShown(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerClick(BannerView bannerAdView);

        void onBannerLeftApplication(BannerView bannerAdView);
    }

    private final String placementId;
    private final UnityBannerSize size;
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real Unity Ads BannerView, which fetches an ad over the network and reports back
     * later, this stub builds the banner and calls onBannerLoaded and onBannerShown before load
     * returns.
     */
    public void load() {
        if (!UnityAds.isInitialized()) {
            if (listener != null) listener.onBannerFailedToLoad(this, new BannerErrorInfo("SDK not initialized", "NATIVE_ERROR"));
            return;
        }
        removeAllViews();
        TextView ad = new TextView(getContext());
        ad.setText("Anúncio de teste " + size.width + "x" + size.height + " · " + placementId);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x3A, 0x3A, 0x3A));
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(v -> {
            if (listener != null) listener.onBannerClick(this);
        });
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onBannerLoaded(this);
            listener.onBannerShown(this);
        }
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
