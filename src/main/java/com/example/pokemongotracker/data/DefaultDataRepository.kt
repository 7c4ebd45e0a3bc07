/*
 * Keeps a list of PokemonEntry values in a state flow, filling it first from a bundled asset, then
 * from a previously downloaded copy in the files directory, and replacing it on demand from a
 * remote JSON endpoint. Loading runs on an IO coroutine started from init and reload, and each
 * source that decodes to a non-empty list overwrites the flow, so a readable downloaded file wins
 * over the asset. downloadPokedexUpdate normalizes the remote JSON, saves the decoded list to that
 * same local file and publishes it, so later loads read the saved copy. One shared instance is
 * created lazily through getInstance.
 */
package com.example.pokemongotracker.data

import android.content.Context
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.decodeFromStream

class DefaultDataRepository(private val context: Context) : DataRepository {

    private val jsonParser =
        Json {
            // Extra fields in the remote or stored JSON are skipped instead of failing the whole
            // decode.
            ignoreUnknownKeys = true
            coerceInputValues = true
            // Default values are written into the saved file, so it decodes the same way on the
            // next load.
            encodeDefaults = true
        }

    private val _pokemonList = MutableStateFlow<List<PokemonEntry>>(listOf())
    /**
     * Starts as an empty list until the first successful load publishes.
     */
    override val pokemonList: Flow<List<PokemonEntry>> = _pokemonList

    init {
        loadList()
    }

    private fun loadList() {
        // Each call launches a new coroutine, so init returns before any data is published.
        CoroutineScope(Dispatchers.IO).launch {
            // Start with the copy packaged in the app's assets
            runCatching {
                // A missing or undecodable asset is only logged, and the local file step still
                // runs.
                context.assets.open("pokedex.json").buffered().use { stream ->
                    publish(stream)
                }
            }.onFailure { it.printStackTrace() }

            // Then read the local file if one was downloaded previously, otherwise nothing
            runCatching {
                val file = File(context.filesDir, "pokedex.json")
                // return@runCatching leaves only this block, so nothing is published when no file
                // exists.
                if (!file.exists()) return@runCatching
                // Files larger than 5 MiB are deleted instead of parsed.
                if (file.length() > 5 * 1024 * 1024) {
                    file.delete()
                    return@runCatching
                }
                runCatching {
                    file.inputStream().buffered().use { stream ->
                        publish(stream)
                    }
                }.onFailure {
                    it.printStackTrace()
                    // A file that cannot be read or decoded is removed.
                    file.delete()
                }
            }.onFailure { it.printStackTrace() }
        }
    }

    private fun publish(stream: InputStream) {
        // Drops entries with dexNr of zero or below and orders by dexNr, then formId; for example
        // dexNr 25, 1, 0, 25 become 1, 25, 25, with the two 25s ordered by formId.
        val decoded = jsonParser.decodeFromStream<List<PokemonEntry>>(stream)
            .filter { it.dexNr > 0 }
            .sortedWith(compareBy<PokemonEntry> { it.dexNr }.thenBy { it.formId })
        // An empty result keeps the current list.
        if (decoded.isNotEmpty()) {
            _pokemonList.value = decoded
        }
    }

    override fun reload() {
        loadList()
    }

    // Rewrites every `regionForms` field as an array: the values of an object become the array's
    // items, and a missing or other value becomes an empty array.
    private fun normalizeJsonTree(element: JsonElement): JsonElement = when (element) {
        is JsonObject -> {
            // Only the regionForms key at each object level is rewritten and recursed into; other
            // values are copied unchanged. For example, {"regionForms": {"a": {...}}} becomes
            // {"regionForms": [{...}]}, and an object without the key gains "regionForms": [].
            JsonObject(
                element.toMutableMap().also { map ->
                    val regionForms = map["regionForms"]
                    map["regionForms"] = JsonArray(
                        when (regionForms) {
                            is JsonObject -> regionForms.values.map { normalizeJsonTree(it) }
                            is JsonArray -> regionForms.map { normalizeJsonTree(it) }
                            else -> emptyList()
                        },
                    )
                },
            )
        }
        is JsonArray -> JsonArray(element.map { normalizeJsonTree(it) })
        else -> element
    }

    // Downloads the pokedex, stores it in the files dir and publishes it; returns true on success.
    override suspend fun downloadPokedexUpdate(): Boolean = withContext(Dispatchers.IO) {
        try {
            val url = URL("https://pokemon-go-api.github.io/pokemon-go-api/api/pokedex.json")
            val connection = url.openConnection() as HttpURLConnection
            // Connect and read each time out after 15 seconds.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.requestMethod = "GET"
            connection.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36",
            )
            connection.setRequestProperty("Accept", "application/json")

            // Any status other than 200 falls through and returns false.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                val json = jsonParser.parseToJsonElement(body)
                val normalized = normalizeJsonTree(json)
                // Decoding runs on the normalized tree, so regionForms is always an array here.
                val parsed = jsonParser.decodeFromJsonElement<List<PokemonEntry>>(normalized)
                if (parsed.isNotEmpty()) {
                    // The saved file holds the unfiltered list; filtering and sorting happen again
                    // whenever it is published.
                    val encoded = jsonParser.encodeToString(parsed)
                    val file = File(context.filesDir, "pokedex.json")
                    // writeText replaces any previous download in full.
                    file.writeText(encoded)
                    // Uses the same filter and order as publish, so both paths show identical
                    // lists.
                    _pokemonList.value = parsed
                        .filter { it.dexNr > 0 }
                        .sortedWith(compareBy<PokemonEntry> { it.dexNr }.thenBy { it.formId })
                    return@withContext true
                }
            }
        } catch (e: Exception) {
            // A failed request, parse or write is logged and the method returns false.
            e.printStackTrace()
        }
        return@withContext false
    }

    companion object {
        @Volatile
        private var INSTANCE: DefaultDataRepository? = null
        fun getInstance(context: Context): DefaultDataRepository {
            return INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two concurrent first calls from
                // creating separate instances; the application context is held instead of the
                // caller's.
                INSTANCE ?: DefaultDataRepository(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
