/*
 * Draws one card of the active events list inside a lazy list, with upcoming = false. Each call
 * first merges change flags for scope and index into a dirty mask, and the composer uses it to
 * choose between running the body and skipping to the group end. The body reads three remembered
 * slots in a fixed order: the reminder flag from EventReminderManager, then an
 * EventsTabActiveEventClick, then an EventsTabActiveReminderClick. It passes them with the event
 * to GameEventCard inside one replace group.
 */
package com.example.pokemongotracker.ui.raids

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.example.pokemongotracker.data.GameEvent
import com.example.pokemongotracker.notifications.EventReminderManager

// Lazy list item content for the active events list: renders one active event card.
internal class EventsTabActiveItemContent(
    private val items: List<GameEvent>,
    private val reminderTrigger: Int,
    private val onEventClick: (GameEvent) -> Unit,
    private val onReminderClick: (GameEvent) -> Unit,
    private val reminderManager: EventReminderManager,
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    /**
     * The unchecked casts below hold because each slot is written at this same position only with
     * the type it is read back as.
     */
    @Suppress("UNCHECKED_CAST")
    @OptIn(InternalComposeApi::class)
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // dirty starts from the caller's flags; a check is added only when the caller's bits for
        // that parameter are zero.
        var dirty = changed
        if (changed and 6 == 0) {
            // The scope check records 4 if the scope changed and 2 if it is the same.
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 0x30 == 0) {
            // The index check records 32 if the index changed and 16 if it is the same.
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // With changed = 0 and an unchanged scope and index, dirty = 2 or 16 = 18, and 18 and 0x93
        // = 0x12, which is not 0x92, so the first argument is true.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // This throws IndexOutOfBoundsException for an index outside items.
            val event = items[index]
            composer.startReplaceGroup(1663946810)
            sourceInformation(composer, "CN(event)*705@27523L111,712@27820L23,713@27883L26,708@27651L276:RaidsAndEventsScreen.kt#vgg7m7")
            // A blank eventID falls back to the name, so two ID-less events with the same name
            // share one reminder key.
            val rememberKey = if (!event.eventID.isBlank()) event.eventID else event.name

            sourceInformationMarkerStart(composer, 1716246837, "CC(remember):RaidsAndEventsScreen.kt#9igjgp")
            // The Boolean from isReminderSet is reused until the key or reminderTrigger changes,
            // so bumping reminderTrigger forces a fresh lookup for the same key.
            val reminderChanged = composer.changed(rememberKey) or composer.changed(reminderTrigger)
            var rememberedReminder = composer.rememberedValue()
            // Composer.Empty marks a slot that has never been filled, as on first composition.
            if (reminderChanged || rememberedReminder === Composer.Empty) {
                rememberedReminder = reminderManager.isReminderSet(rememberKey)
                composer.updateRememberedValue(rememberedReminder)
            }
            val inReminder = rememberedReminder as Boolean
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, 1716256253, "CC(remember):RaidsAndEventsScreen.kt#9igjgp")
            // changedInstance compares by identity, so a new but equal GameEvent object still
            // rebuilds the handler.
            val eventClickChanged = composer.changed(onEventClick) or composer.changedInstance(event)
            var rememberedEventClick = composer.rememberedValue()
            if (eventClickChanged || rememberedEventClick === Composer.Empty) {
                rememberedEventClick = EventsTabActiveEventClick(onEventClick, event)
                composer.updateRememberedValue(rememberedEventClick)
            }
            val onEventClickItem = rememberedEventClick as () -> Unit
            sourceInformationMarkerEnd(composer)

            sourceInformationMarkerStart(composer, 1716258272, "CC(remember):RaidsAndEventsScreen.kt#9igjgp")
            // This keeps the same reminder handler instance while onReminderClick and the event
            // instance are unchanged.
            val reminderClickChanged = composer.changed(onReminderClick) or composer.changedInstance(event)
            var rememberedReminderClick = composer.rememberedValue()
            if (reminderClickChanged || rememberedReminderClick === Composer.Empty) {
                rememberedReminderClick = EventsTabActiveReminderClick(onReminderClick, event)
                composer.updateRememberedValue(rememberedReminderClick)
            }
            val onReminderClickItem = rememberedReminderClick as () -> Unit
            sourceInformationMarkerEnd(composer)

            GameEventCard(
                event = event,
                upcoming = false,
                isInReminder = inReminder,
                onClick = onEventClickItem,
                onReminderClick = onReminderClickItem,
                composer,
                48,
            )
            // This must pair with startReplaceGroup above, or the composer's groups become
            // unbalanced.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // On a skip, the previous card and every remembered slot stay as they were.
            composer.skipToGroupEnd()
        }
    }
}
