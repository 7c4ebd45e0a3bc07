// Stand-in for the Unity Ads SDK (see com/unity3d/ads/UnityAds.java).
package com.unity3d.services.banners;

public final class BannerErrorInfo {
    public final String errorMessage;
    public final String errorCode;

    public BannerErrorInfo(String errorMessage, String errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }
}
