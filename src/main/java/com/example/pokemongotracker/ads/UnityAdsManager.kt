/*
 * Starts the Unity Ads SDK once through a singleton and records the result in two places: a plain
 * flag for ordinary code and a Compose state for the UI. Callers invoke initialize, and the SDK
 * listener's outcome then sets both values.
 */
package com.example.pokemongotracker.ads

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds

object UnityAdsManager {
    private const val TAG = "UnityAdsManager"

    var isInitialized = false
        private set
    /**
     * Mirrors isInitialized so that composables reading it recompose when startup finishes; every
     * write updates both values together.
     */
    val isInitializedState: MutableState<Boolean> = mutableStateOf(false)
    
    // Flag de test mode
    var isTestMode = true

    const val GAME_ID = "YOUR_UNITY_GAME_ID"
    const val REWARDED_PLACEMENT_ID = "BP_Rewarded_Android"
    const val INTERSTITIAL_PLACEMENT_ID = "BP_Interstitial_Android"
    const val BANNER_PLACEMENT_ID = "BP_Banner_Android"

    /**
     * onComplete runs only on success, either at once when the SDK already reports itself
     * initialized or later from the listener.
     */
    fun initialize(context: Context, onComplete: (() -> Unit)? = null) {
        if (UnityAds.isInitialized()) {
            isInitialized = true
            isInitializedState.value = true
            onComplete?.invoke()
            return
        }

        // isTestMode is read only here, so changing it after this call does not affect this
        // startup.
        UnityAds.initialize(context.applicationContext, GAME_ID, isTestMode, object : IUnityAdsInitializationListener {
            override fun onInitializationComplete() {
                Log.d(TAG, "Unity Ads inicializado com sucesso!")
                isInitialized = true
                isInitializedState.value = true
                onComplete?.invoke()
            }

            // A failure sets both flags to false and never invokes onComplete.
            override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError?, message: String?) {
                Log.e(TAG, "Falha na inicialização do Unity Ads: $error - $message")
                isInitialized = false
                isInitializedState.value = false
            }
        })
    }
}
