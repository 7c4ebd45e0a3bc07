// Stand-in for the Unity Ads SDK, which no registry here serves: only the members the app calls.
// Initialization completes on the main thread without any network; an empty game id fails.
package com.unity3d.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    public enum UnityAdsInitializationError { INVALID_ARGUMENT }

    private static volatile boolean initialized;

    private UnityAds() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (gameId == null || gameId.isEmpty()) {
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "empty game id");
                return;
            }
            initialized = true;
            listener.onInitializationComplete();
        });
    }
}
