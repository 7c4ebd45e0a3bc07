/*
 * Sets up the single activity: it starts Unity Ads before any content is composed, turns on
 * edge-to-edge drawing, then hands the whole UI to MainNavigation.
 */
package com.example.pokemongotracker

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.pokemongotracker.ads.UnityAdsManager

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialise Unity Ads before the first Composable is shown.
        UnityAdsManager.initialize(this)

        enableEdgeToEdge()
        setContent {
            MainNavigation()
        }
    }
}
