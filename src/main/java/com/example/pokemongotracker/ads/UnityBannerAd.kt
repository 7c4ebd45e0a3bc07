/*
 * Shows a 320x50 Unity Ads banner in Compose by wrapping a BannerView in AndroidView. The
 * composable starts SDK initialization itself and tries to load from two places: the view factory,
 * when the SDK is already initialized, and an effect keyed on the initialized state and the view
 * reference. Whichever of the two arrives last triggers the load. On release the view is destroyed
 * and its reference cleared.
 */
package com.example.pokemongotracker.ads

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

@Composable
fun UnityBannerAd(
    modifier: Modifier = Modifier,
    placementId: String = UnityAdsManager.BANNER_PLACEMENT_ID
) {
    val context = LocalContext.current
    // Renders nothing when no Activity is reachable, because BannerView is built from an Activity.
    val activity = remember(context) { findActivity(context) } ?: return

    val isInitialized = remember { UnityAdsManager.isInitializedState }
    val bannerViewRef = remember { mutableStateOf<BannerView?>(null) }
    val isAdLoaded = remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once each time this composable enters composition.
    LaunchedEffect(Unit) {
        UnityAdsManager.initialize(context)
    }

    // Loads the banner once the SDK is ready and the view exists
    LaunchedEffect(isInitialized.value, bannerViewRef.value) {
        if (isInitialized.value && bannerViewRef.value != null) {
            bannerViewRef.value?.load()
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFF141414)),
        contentAlignment = Alignment.Center
    ) {
        AndroidView(
            factory = {
                BannerView(activity, placementId, UnityBannerSize(320, 50)).apply {
                    listener = BannerListener(isAdLoaded)
                    bannerViewRef.value = this

                    // Covers the case where initialization finished before the view was created.
                    if (UnityAdsManager.isInitialized) {
                        load()
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            onRelease = { bannerView ->
                bannerView.destroy()
                bannerViewRef.value = null
            }
        )
    }
}

/**
 * Unwraps baseContext step by step, so a ContextWrapper around the Activity resolves after one
 * step, while a context that is not a ContextWrapper yields null.
 */
private fun findActivity(context: Context): Activity? {
    var currentContext = context

    while (currentContext is ContextWrapper) {
        if (currentContext is Activity) {
            return currentContext
        }
        currentContext = currentContext.baseContext
    }

    return null
}
