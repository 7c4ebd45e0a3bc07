package com.example.pokemongotracker.ui.main

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState

/** Keep selectedPageIndex in sync with the pager's current page. */
internal suspend fun syncSelectedPageIndex(pagerState: PagerState, selectedPageIndex: MutableIntState) {
    // Copies the current page once per call, so it must be re-invoked after each page change.
    selectedPageIndex.intValue = pagerState.currentPage
}
