/*
 * Bridges Unity Ads banner callbacks into Compose by writing load outcomes into a shared
 * MutableState<Boolean>, so a composable holding that state recomposes when a banner loads or
 * fails; the shown, click and left-application callbacks only log.
 */
package com.example.pokemongotracker.ads

import android.util.Log
import androidx.compose.runtime.MutableState
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView

internal class BannerListener(private val isAdLoaded: MutableState<Boolean>) : BannerView.IListener {
    override fun onBannerLoaded(bannerAdView: BannerView) {
        Log.d("UnityBannerAd", "Banner carregado com sucesso!")
        isAdLoaded.value = true
    }

    override fun onBannerShown(bannerAdView: BannerView) {
        Log.d("UnityBannerAd", "Banner exibido na tela")
    }

    override fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo?) {
        Log.w("UnityBannerAd", "Falha ao carregar banner: ${errorInfo?.errorMessage} (código: ${errorInfo?.errorCode})")
        // Resetting to false means a banner that loaded earlier and then fails a later load is
        // reported as not loaded; errorInfo may be null, so the log then prints null for both
        // fields.
        isAdLoaded.value = false
    }

    override fun onBannerClick(bannerAdView: BannerView) {
        Log.d("UnityBannerAd", "Banner clicado")
    }

    override fun onBannerLeftApplication(bannerAdView: BannerView) {
        Log.d("UnityBannerAd", "Banner abriu navegador/loja")
    }
}
