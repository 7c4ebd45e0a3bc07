/*
 * Builds the app's root screen. It is a Scaffold whose bottom bar stacks a banner ad above a
 * three-item navigation bar, and whose body shows one of three screens. A single remembered
 * integer holds the chosen tab, and each item's onClick writes its own index into it. Because the
 * bar and the body both read intValue, Compose recomposes them when that value changes. The body
 * switches on the value, so only the selected screen is in the composition, and the others leave
 * it when another tab is picked.
 */
package com.example.pokemongotracker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pokemongotracker.ads.UnityBannerAd
import com.example.pokemongotracker.ui.main.MainScreen
import com.example.pokemongotracker.ui.pvp.PvpScreen
import com.example.pokemongotracker.ui.raids.RaidsAndEventsScreen

/**
 * The tab index is kept with remember, not rememberSaveable, so it survives recomposition but not
 * activity recreation such as rotation. After recreation the Pokédex tab (0) shows again.
 */
@Composable
fun MainNavigation() {
    // Track the currently active tab (0=Pokédex, 1=PvP, 2=Raids)
    val selectedTab = remember { mutableIntStateOf(0) }

    // The height measured for the bottomBar slot, meaning the banner plus the navigation bar, is
    // reported back through innerPadding. This is how the body screens below avoid drawing under
    // the ad and the tabs.
    Scaffold(
        bottomBar = {
            // Column holds the banner ad on top of the navigation bar
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Unity Ads banner — visible on every tab
                UnityBannerAd()

                // Each item counts as selected only when selectedTab equals its hard-coded index,
                // so these indices must match the 0, 1 and 2 branches of the when below. The
                // Pokédex icon draws with Color.Unspecified, so the selected and unselected icon
                // colours do not tint it. Its alpha is dropped to 0.55 instead to show the
                // unselected state, while the emoji icons of the other tabs are plain Text.
                NavigationBar(
                    containerColor = Color(0xFF1E1E1E),
                    contentColor = Color.White
                ) {
                    // Tab 0 — Pokédex (Main app)
                    NavigationBarItem(
                        selected = selectedTab.intValue == 0,
                        onClick = { selectedTab.intValue = 0 },
                        icon = {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_pokedex_nav),
                                contentDescription = "Pokédex",
                                modifier = Modifier
                                    .size(24.dp)
                                    .alpha(if (selectedTab.intValue == 0) 1f else 0.55f),
                                tint = Color.Unspecified,
                            )
                        },
                        label = {
                            Text(
                                text = "Pokédex",
                                fontSize = 11.sp,
                                fontWeight = if (selectedTab.intValue == 0) FontWeight.Bold else FontWeight.Normal
                            )
                        },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color(0xFFE53935),
                            selectedTextColor = Color(0xFFE53935),
                            indicatorColor = Color(0xFF2E2E2E),
                            unselectedIconColor = Color.Gray,
                            unselectedTextColor = Color.Gray
                        )
                    )

                    // Tab 1 — PvP
                    NavigationBarItem(
                        selected = selectedTab.intValue == 1,
                        onClick = { selectedTab.intValue = 1 },
                        icon = { Text("⚔️", fontSize = 18.sp) },
                        label = {
                            Text(
                                text = "PvP",
                                fontSize = 11.sp,
                                fontWeight = if (selectedTab.intValue == 1) FontWeight.Bold else FontWeight.Normal
                            )
                        },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color(0xFFE53935),
                            selectedTextColor = Color(0xFFE53935),
                            indicatorColor = Color(0xFF2E2E2E),
                            unselectedIconColor = Color.Gray,
                            unselectedTextColor = Color.Gray
                        )
                    )

                    // Tab 2 — Raids & Events
                    NavigationBarItem(
                        selected = selectedTab.intValue == 2,
                        onClick = { selectedTab.intValue = 2 },
                        icon = { Text("🎉", fontSize = 18.sp) },
                        label = {
                            Text(
                                text = "Reides & Eventos",
                                fontSize = 11.sp,
                                fontWeight = if (selectedTab.intValue == 2) FontWeight.Bold else FontWeight.Normal
                            )
                        },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color(0xFFE53935),
                            selectedTextColor = Color(0xFFE53935),
                            indicatorColor = Color(0xFF2E2E2E),
                            unselectedIconColor = Color.Gray,
                            unselectedTextColor = Color.Gray
                        )
                    )
                }
            }
        },
        containerColor = Color(0xFF121212)
    ) { innerPadding ->
        when (selectedTab.intValue) {
            // The scaffold inset is applied first, and then an extra 16dp side margin and 8dp top
            // and bottom margin. With a 120dp bottom bar, for example, the Pokédex content ends
            // 128dp above the screen bottom. onNavigateToLab receives an empty lambda, so a call
            // from MainScreen leads nowhere here.
            0 -> MainScreen(
                onNavigateToLab = { /* no-op */ },
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )
            // PvP gets only the scaffold inset, with no extra margin, so it spans the full width
            // between the system bars.
            1 -> PvpScreen(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            )
            // A value outside 0 to 2 would match no branch and leave the body empty. Only the
            // three onClick handlers above write the state, and they write only 0, 1 or 2.
            2 -> RaidsAndEventsScreen(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            )
        }
    }
}
