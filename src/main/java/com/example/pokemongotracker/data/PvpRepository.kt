/*
 * Loads PvP ranking lists for a league's CP cap from a per-cap JSON cache file, then an HTTP
 * download, then the cache again. All work runs on the IO dispatcher. Failures are printed and
 * swallowed, so callers get an empty list instead of an exception.
 */
package com.example.pokemongotracker.data

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class PvpRepository(private val context: Context) {
    /**
     * Unknown keys are skipped, and invalid values for defaulted fields fall back to their
     * defaults.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    /**
     * For example, cpCap 1500 maps to pvp_rankings_1500.json, and reads and writes share this
     * name.
     */
    private fun getCacheFile(cpCap: Int): File {
        return File(context.filesDir, "pvp_rankings_$cpCap.json")
    }

    suspend fun getRankings(
        league: PvpLeague,
        forceRefresh: Boolean = false
    ): List<PvpRankingItem> = withContext(Dispatchers.IO) {
        val file = getCacheFile(league.cpCap)

        // Return cached data if it exists and isn't being forced
        if (!forceRefresh && file.exists()) {
            try {
                val jsonStr = file.readText()
                val list = json.decodeFromString(
                    ListSerializer(PvpRankingItem.serializer()),
                    jsonStr
                )
                // An empty cached list counts as a miss, so the network is tried next.
                if (list.isNotEmpty()) return@withContext list
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Fetch from network
        try {
            val urlStr = "https://raw.githubusercontent.com/pvpoke/pvpoke/master/src/data/rankings/all/overall/rankings-${league.cpCap}.json"
            val url = URL(urlStr)
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 12000
            conn.readTimeout = 12000
            conn.requestMethod = "GET"
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
            conn.setRequestProperty("Accept", "application/json")

            // Any status other than 200 skips parsing and falls through to the cache fallback.
            if (conn.responseCode == 200) {
                val content = conn.inputStream.bufferedReader().use { it.readText() }
                val list = json.decodeFromString(
                    ListSerializer(PvpRankingItem.serializer()),
                    content
                )
                // The response is saved only after it decodes to a non-empty list, so a bad
                // download never replaces a good cache.
                if (list.isNotEmpty()) {
                    // Save it to disk to update the cache file
                    file.writeText(content)
                    return@withContext list
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Fallback back to cached version if exists
        if (file.exists()) {
            // This also runs when forceRefresh is set, so a failed refresh still returns stale
            // data, even an empty list.
            try {
                val jsonStr = file.readText()
                return@withContext json.decodeFromString(
                    ListSerializer(PvpRankingItem.serializer()),
                    jsonStr
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        emptyList()
    }
}
