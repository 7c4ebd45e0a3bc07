// Stand-in for the Unity Ads SDK (see com/unity3d/ads/UnityAds.java): a banner's size in dp.
package com.unity3d.services.banners;

public final class UnityBannerSize {
    final int width;
    final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
