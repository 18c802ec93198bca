// Stand-in for Home Assistant (not rebuilt here), for the tests: an HTTP server on 127.0.0.1 answering
// HomeAssistantClient's REST calls; it records service calls, turn_on / turn_off set states, a wrong token gets 401.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

private const val TARGET = """"target":{"entity":{}}"""
private const val SERVICES = """[{"domain":"light","services":{
"turn_on":{"fields":{"brightness_pct":{"name":"Brightness"},"color_name":{"name":"Color name"}},$TARGET},"turn_off":{$TARGET}}},
{"domain":"notify","services":{"notify":{"fields":{"message":{"name":"Message"}}}}}]"""

class HomeAssistantStub(port: Int = 0, val token: String = "stub-token") {
    val calls = mutableListOf<String>()
    val states = linkedMapOf("light.kitchen" to "off", "light.porch" to "on", "switch.fan" to "off")
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val (code, body) = when {
                exchange.requestHeaders.getFirst("Authorization") != "Bearer $token" -> 401 to "401: Unauthorized"
                path == "/api/" -> 200 to """{"message":"API running."}"""
                path == "/api/services" -> 200 to SERVICES
                // States carry only entity_id and state, unlike Home Assistant, which also sends
                // attributes and timestamps.
                path == "/api/states" -> 200 to states.entries.joinToString(",", "[", "]") { """{"entity_id":"${it.key}","state":"${it.value}"}""" }
                path.startsWith("/api/services/") -> {
                    val (domain, service) = path.split("/").drop(3)
                    val request = exchange.requestBody.readBytes().decodeToString()
                    calls += "$domain.$service $request"
                    val entityId = Json.parseToJsonElement(request).jsonObject["entity_id"]?.jsonPrimitive?.content
                    if (entityId != null && service.startsWith("turn_")) states[entityId] = service.removePrefix("turn_")
                    // Every service call gets an empty list back, while Home Assistant returns the
                    // states that the call changed.
                    200 to "[]"
                }
                else -> 404 to ""
            }
            exchange.sendResponseHeaders(code, 0)
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
