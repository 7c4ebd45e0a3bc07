package com.example.pokemongotracker

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.example.pokemongotracker.data.DefaultDataRepository
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf
import java.io.File

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * Forgets the singletons that an earlier test of the same sandbox left holding its Application: the
 * Pokédex repository and the factory that builds the AndroidViewModels.
 */
fun resetApp() {
    resetRepository()
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
}

fun resetRepository() {
    DefaultDataRepository::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

/** MainActivity started as a user starts it; the first value is the rule chain to register. */
fun appRule(): Pair<TestRule, AppRule> {
    val compose = createAndroidComposeRule<MainActivity>()
    val reset = object : TestWatcher() {
        override fun starting(description: Description) = resetApp()
    }
    return RuleChain.outerRule(reset).around(compose) to compose
}

val context: Context get() = ApplicationProvider.getApplicationContext()

fun filesDirFile(name: String) = File(context.filesDir, name)

/** Shown text, leaving out what is typed in a text field. */
fun shownText(text: String, substring: Boolean = false) = hasText(text, substring = substring) and !hasSetTextAction()

fun AppRule.click(text: String) = onNode(shownText(text)).performClick()

/** Scrolls the screen's lazy list or grid to a text. */
fun AppRule.scrollTo(text: String) = onNode(hasScrollToIndexAction()).performScrollToNode(shownText(text))

fun AppRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) {
    waitUntil(timeoutMs) { onAllNodes(shownText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
}

fun AppRule.isShown(text: String, substring: Boolean = false): Boolean {
    waitForIdle()
    return onAllNodes(shownText(text, substring)).fetchSemanticsNodes().isNotEmpty()
}

/** Answers the activity that the app started for a result (a document picker, a permission screen). */
fun AppRule.answerStartedForResult(data: Intent?, resultCode: Int = Activity.RESULT_OK): Intent {
    val shadow = shadowOf(activity)
    val started = shadow.nextStartedActivityForResult
    shadow.receiveResult(started.intent, resultCode, data)
    waitForIdle()
    return started.intent
}

/** Replaces a view model's state, for states that the data sources never produce on their own. */
fun <T> setUiState(viewModel: Any, state: T) {
    @Suppress("UNCHECKED_CAST")
    val flow = viewModel.javaClass.getDeclaredField("_uiState").apply { isAccessible = true }
        .get(viewModel) as kotlinx.coroutines.flow.MutableStateFlow<T>
    flow.value = state
}
