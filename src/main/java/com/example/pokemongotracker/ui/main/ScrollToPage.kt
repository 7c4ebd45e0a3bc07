package com.example.pokemongotracker.ui.main

import androidx.compose.foundation.pager.PagerState

/** Animate pager to the given page. */
internal suspend fun scrollToPage(pagerState: PagerState, index: Int) {
    // Suspends until the animation ends; cancelling the coroutine stops it.
    pagerState.animateScrollToPage(index)
}
