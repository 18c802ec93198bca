/*
 * Talks to the Home Assistant REST API over HttpURLConnection. Every call goes through request,
 * which runs on the IO dispatcher, sends the bearer token and parses only a 200 reply. Any other
 * reply, or any exception, yields null and leaves its text in error for the screens to show.
 */
package com.github.db1996.taskerha.client

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal val json = Json { ignoreUnknownKeys = true }

/**
 * Every value becomes a JSON string, so {brightness_pct=40} gives {"brightness_pct":"40"}.
 */
fun jsonOf(data: Map<String, String>) = JsonObject(data.mapValues { JsonPrimitive(it.value) }).toString()

/** Home Assistant's REST API: a failed call gives null or false and leaves its text in [error]. */
class HomeAssistantClient(private val url: String, private val token: String) {
    // Holds the latest failure; a later success does not clear it.
    var error = ""
        private set

    private suspend fun <T> request(path: String, body: String? = null, parse: (String) -> T): T? = withContext(Dispatchers.IO) {
        try {
            val connection = URL(url.trimEnd('/') + path).openConnection() as HttpURLConnection
            connection.setRequestProperty("Authorization", "Bearer $token")
            // A body makes the request a POST; without one it stays a GET.
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            if (connection.responseCode == 200) parse(connection.inputStream.bufferedReader().readText())
            else {
                error = "HTTP ${connection.responseCode}: ${connection.errorStream?.bufferedReader()?.readText() ?: ""}"
                null
            }
        } catch (e: Exception) {
            error = e.toString()
            null
        }
    }

    // The parser returns Unit, not null, so the result is true exactly when the reply was 200.
    suspend fun ping() = request("/api/") {} != null

    suspend fun getServices() = request("/api/services") { text ->
        json.decodeFromString<List<HaDomainServices>>(text).flatMap { domain ->
            domain.services.map { (id, service) ->
                HaService(domain.domain, id, service.fields.map { (fieldId, field) -> HaField(fieldId, field.name) }, service.target != null)
            }
        }
    }

    suspend fun getEntities() = request("/api/states") { json.decodeFromString<List<HaEntity>>(it) }

    suspend fun callService(domain: String, service: String, entityId: String, data: Map<String, String>) =
        request("/api/services/$domain/$service", jsonOf(if (entityId == "") data else data + ("entity_id" to entityId))) {} != null
}
