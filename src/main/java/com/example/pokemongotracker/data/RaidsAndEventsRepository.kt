/*
 * Loads raid bosses, game events and per-event detail sections, and keeps each result as JSON in
 * the app's private files directory for later calls. The two list getters work in three stages: a
 * non-empty cached list, then a download that replaces the cache only when it decodes, then any
 * decodable cache. Event details are built from the event's embedded JSON and then from headings
 * and list items scraped from the event's linked page. Non-empty detail results are cached per
 * event. All disk and network work runs on the IO dispatcher, and every failure is printed and
 * absorbed, so callers get lists rather than exceptions.
 */
package com.example.pokemongotracker.data

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonPrimitive

/**
 * Holds only the Context, and every call reads its cache files again, so no in-memory data is
 * shared between calls or instances.
 */
class RaidsAndEventsRepository(private val context: Context) {

    /**
     * With ignoreUnknownKeys, extra fields in the feed don't break decoding; with
     * coerceInputValues, nulls or unknown enum values fall back to the property defaults the
     * models declare.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    /**
     * A new File is built on each access, but the path is fixed under filesDir, so every instance
     * reads and writes the same cache.
     */
    private val raidsCacheFile: File
        get() = File(context.filesDir, "cached_raids.json")

    private val eventsCacheFile: File
        get() = File(context.filesDir, "cached_events.json")

    /**
     * For example, if the cache holds "[]" and forceRefresh is false, the empty list is skipped
     * and a download is tried; if that fails too, the fallback stage returns the same empty list.
     */
    suspend fun getRaids(forceRefresh: Boolean = false): List<RaidBoss> = withContext(Dispatchers.IO) {
        if (!forceRefresh && raidsCacheFile.exists()) {
            try {
                val cachedData = raidsCacheFile.readText()
                val list = json.decodeFromString<List<RaidBoss>>(cachedData)
                // An empty cached list doesn't count as a hit, so an earlier empty response causes
                // a new download.
                if (list.isNotEmpty()) return@withContext list
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        try {
            val connection = URL("https://raw.githubusercontent.com/bigfoott/ScrapedDuck/data/raids.json").openConnection() as HttpURLConnection
            // A connect or read stall over 12 seconds throws a timeout, which the catch below
            // absorbs before the cache fallback.
            connection.connectTimeout = 12000
            connection.readTimeout = 12000
            connection.requestMethod = "GET"
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
            connection.setRequestProperty("Accept", "application/json")

            // Reading responseCode performs the request. A status other than 200 throws nothing
            // and goes straight to the fallback.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val text = connection.inputStream.bufferedReader().use { it.readText() }
                // The raw response is cached only once it decodes, so a bad body keeps the old cache.
                val list = json.decodeFromString<List<RaidBoss>>(text)
                raidsCacheFile.writeText(text)
                return@withContext list
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This stage also runs after a forced refresh fails, so forceRefresh = true can still
        // return stale cached data, and empty lists are accepted here.
        if (raidsCacheFile.exists()) {
            try {
                val cachedData = raidsCacheFile.readText()
                return@withContext json.decodeFromString<List<RaidBoss>>(cachedData)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Reached only when the download failed and the cache file is missing or doesn't decode.
        emptyList()
    }

    /**
     * Follows the same three stages as getRaids, with its own cache file, so raids and events age
     * on their own.
     */
    suspend fun getEvents(forceRefresh: Boolean = false): List<GameEvent> = withContext(Dispatchers.IO) {
        if (!forceRefresh && eventsCacheFile.exists()) {
            try {
                val cachedData = eventsCacheFile.readText()
                val list = json.decodeFromString<List<GameEvent>>(cachedData)
                if (list.isNotEmpty()) return@withContext list
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        try {
            val connection = URL("https://raw.githubusercontent.com/bigfoott/ScrapedDuck/data/events.json").openConnection() as HttpURLConnection
            connection.connectTimeout = 12000
            connection.readTimeout = 12000
            connection.requestMethod = "GET"
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
            connection.setRequestProperty("Accept", "application/json")

            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val text = connection.inputStream.bufferedReader().use { it.readText() }
                val list = json.decodeFromString<List<GameEvent>>(text)
                eventsCacheFile.writeText(text)
                return@withContext list
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (eventsCacheFile.exists()) {
            try {
                val cachedData = eventsCacheFile.readText()
                return@withContext json.decodeFromString<List<GameEvent>>(cachedData)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        emptyList()
    }

    suspend fun getEventDetails(event: GameEvent, forceRefresh: Boolean = false): List<EventSection> = withContext(Dispatchers.IO) {
        // A blank eventID is replaced by the name with spaces turned into underscores and then
        // lowercased, e.g. "Spotlight Hour" becomes "spotlight_hour". Other characters pass
        // through unchanged, which is why eventDetailFile checks the resolved path.
        val eventID = if (event.eventID.isNotBlank()) event.eventID else event.name.replace(" ", "_").lowercase()
        val detailFile = eventDetailFile(eventID)

        // A null detailFile means the ID failed the directory check; sections are still built but
        // never cached.
        if (!forceRefresh && detailFile != null && detailFile.exists()) {
            try {
                val cachedData = detailFile.readText()
                val detail = json.decodeFromString<EventDetail>(cachedData)
                if (detail.sections.isNotEmpty()) return@withContext detail.sections
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Sections from the embedded data come first, so they win the title-based dedup against
        // scraped sections.
        val sections = mutableListOf<EventSection>()

        // 1. Extract sections from the event's extra data (if any)
        event.extraData?.let { extra ->
            try {
                // Extra data that isn't a JSON object is skipped without error.
                val extraObj = extra as? JsonObject
                extraObj?.let { data ->
                    // Extract Community Day Spawns
                    val cd = data["communityday"]
                    if (cd != null) {
                        val spawnsArr = (cd as? JsonObject)?.get("spawns")
                        if (spawnsArr != null) {
                            // A decode failure here jumps to the catch below and skips the
                            // spotlight and raid extraction, but sections already added are kept.
                            val spawns = json.decodeFromJsonElement<List<EventPokemon>>(spawnsArr)
                            if (spawns.isNotEmpty()) {
                                sections.add(EventSection("Destaque do Dia Comunitário", "🌿 Na Natureza (Wild Spawns)", spawns))
                            }
                        }
                    }
                    // Extract Spotlight Spawns
                    val spot = data["spotlight"]
                    if (spot != null) {
                        val spotObj = spot as? JsonObject
                        // A missing name gives "" and no section. A missing or non-boolean
                        // canBeShiny gives false. A non-primitive field makes jsonPrimitive throw,
                        // which ends extraction.
                        val pName = spotObj?.get("name")?.jsonPrimitive?.contentOrNull ?: ""
                        val pImg = spotObj?.get("image")?.jsonPrimitive?.contentOrNull
                        val pShiny = spotObj?.get("canBeShiny")?.jsonPrimitive?.booleanOrNull ?: false
                        if (pName.isNotEmpty()) {
                            sections.add(EventSection("Hora do Holofote", "🌿 Na Natureza (Wild Spawns)", listOf(EventPokemon(pName, pImg, pShiny))))
                        }
                    }
                    // Extract Raid Battles
                    val rb = data["raidbattles"]
                    if (rb != null) {
                        val bossesArr = (rb as? JsonObject)?.get("bosses")
                        if (bossesArr != null) {
                            val bosses = json.decodeFromJsonElement<List<EventPokemon>>(bossesArr)
                            if (bosses.isNotEmpty()) {
                                sections.add(EventSection("Chefes de Reide", "⚔️ Reides & Megas", bosses))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 2. Scrape the event's linked page for its pokemon lists
        if (event.link.isNotBlank()) {
            try {
                // The link is used exactly as given, with shorter 8-second timeouts than the feeds
                // use.
                val connection = URL(event.link).openConnection() as HttpURLConnection
                connection.connectTimeout = 8000
                connection.readTimeout = 8000
                connection.requestMethod = "GET"
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val html = connection.inputStream.bufferedReader().use { it.readText() }
                    val scrapedSections = parseHtmlSections(html)
                    for (section in scrapedSections) {
                        // Avoid adding duplicate sections if title matches
                        if (!sections.any { it.title.equals(section.title, ignoreCase = true) }) {
                            sections.add(section)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Save parsed details to cache
        if (sections.isNotEmpty() && detailFile != null) {
            try {
                val eventDetail = EventDetail(eventID, sections)
                detailFile.writeText(json.encodeToString(eventDetail))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return@withContext sections
    }

    /**
     * Returns the file only if its canonical parent is filesDir itself: "../x" resolves outside it
     * and "a/b" resolves into a subfolder, so both give null. An IOException from path resolution
     * also gives null.
     */
    private fun eventDetailFile(eventID: String): File? {
        return try {
            val baseDir = context.filesDir.canonicalFile
            val file = File(baseDir, "event_${eventID}.json").canonicalFile
            if (file.parentFile == baseDir) file else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun parseHtmlSections(html: String): List<EventSection> {
        val sections = mutableListOf<EventSection>()
        // Matches h2 or h3 headings that carry an id attribute, and the \1 backreference requires
        // the matching closing level. Since "." excludes newlines here, a heading whose inner text
        // spans lines is not matched.
        val headerRegex = Regex("<h([23])[^>]*id=\"([^\"]*)\"[^>]*>(.*?)</h\\1>", RegexOption.IGNORE_CASE)
        val matches = headerRegex.findAll(html).map{ match ->
            val startIndex = match.range.first
            // Inner tags are stripped, e.g. "<span>Wild Spawns</span>" gives "Wild Spawns".
            val titleText = match.groupValues[3].replace(Regex("<[^>]+>"), "").trim()
            Triple(startIndex, titleText, match.range.last)
        }.toList()

        for (i in matches.indices) {
            val currentMatch = matches[i]
            val nextMatch = if (i + 1 < matches.size) matches[i + 1] else null
            
            // Each section spans from its heading's start to the next heading's start, and the
            // last one runs to the page end. List items before the first heading are ignored.
            val contentHtml = if (nextMatch != null) {
                html.substring(currentMatch.first, nextMatch.first)
            } else {
                html.substring(currentMatch.first)
            }

            val pokemons = mutableListOf<EventPokemon>()
            // Matches list items whose class contains pkmn-list-item; [\s\S] lets item bodies span
            // lines, and the lazy match ends at the first closing tag.
            val liRegex = Regex("<li[^>]*class=\"[^\"]*pkmn-list-item[^\"]*\"[^>]*>([\\s\\S]*?)</li>", RegexOption.IGNORE_CASE)
            // The name div must have exactly class="pkmn-name" and no other attributes, or the
            // item is dropped.
            val nameRegex = Regex("<div class=\"pkmn-name\">([^<]+)</div>", RegexOption.IGNORE_CASE)
            val imgRegex = Regex("<img[^>]*src=\"([^\"]+)\"", RegexOption.IGNORE_CASE)

            for (liMatch in liRegex.findAll(contentHtml)) {
                val liContent = liMatch.groupValues[1]
                val nameMatch = nameRegex.find(liContent)
                val imgMatch = imgRegex.find(liContent)
                // The item is marked shiny if "shiny-icon" appears anywhere in its markup.
                val isShiny = liContent.contains("shiny-icon", ignoreCase = true)
                
                if (nameMatch != null) {
                    val pName = nameMatch.groupValues[1].trim()
                    // The image is the first img src in the item, or null if there is none.
                    val pImg = imgMatch?.groupValues?.get(1)
                    pokemons.add(EventPokemon(pName, pImg, isShiny))
                }
            }

            if (pokemons.isNotEmpty()) {
                // Determine appropriate category icon based on section title
                val lowercaseTitle = currentMatch.second.lowercase()
                // The first matching branch wins, e.g. "Raid Eggs" contains "raid" and lands in
                // the raid category, not eggs.
                val category = when {
                    lowercaseTitle.contains("wild") || lowercaseTitle.contains("spawn") || lowercaseTitle.contains("natureza") -> "🌿 Na Natureza (Wild Spawns)"
                    lowercaseTitle.contains("raid") || lowercaseTitle.contains("mega") || lowercaseTitle.contains("star") -> "⚔️ Reides & Megas"
                    lowercaseTitle.contains("egg") || lowercaseTitle.contains("hatch") -> "🥚 Ovos"
                    lowercaseTitle.contains("research") || lowercaseTitle.contains("pesquisa") -> "🔬 Pesquisas"
                    lowercaseTitle.contains("attack") || lowercaseTitle.contains("golpe") -> "⚡ Ataques Exclusivos"
                    else -> "⭐ Destaques do Evento"
                }
                sections.add(EventSection(currentMatch.second, category, pokemons))
            }
        }
        // Headings with no named items add nothing, so an empty result means no usable list items
        // were found.
        return sections
    }
}
