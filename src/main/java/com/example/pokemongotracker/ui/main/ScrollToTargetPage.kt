package com.example.pokemongotracker.ui.main

import androidx.compose.foundation.pager.PagerState

/** Animate pager to the target page. */
internal suspend fun scrollToTargetPage(pagerState: PagerState, targetIndex: Int) {
    // Suspends until the scroll animation finishes or the coroutine is cancelled.
    pagerState.animateScrollToPage(targetIndex)
}
