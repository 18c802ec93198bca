/*
 * Checks that websocket messages decode with the client's json settings, which skip keys the
 * classes do not declare.
 */
package com.github.db1996.taskerha.service.data

import com.github.db1996.taskerha.client.json
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class WsMessagesTest {
    /**
     * Adds last_changed, which HaEntity does not declare, to show that unknown keys are ignored.
     */
    private fun state(state: String) = """{"entity_id":"light.kitchen","state":"$state","last_changed":"2026-01-01"}"""

    @Test fun decodesMessagesWithTheClientsSettings() {
        // In a state-trigger event, the trigger is read from variables by its key.
        val trigger = json.decodeFromString<OnTriggerStateEnvelope>(
            """{"id":5,"type":"event","event":{"variables":{"trigger":{"platform":"state","entity_id":"light.kitchen",
            "from_state":${state("off")},"to_state":${state("on")},"for":null}},"context":{"id":"01H"}}}""",
        ).event!!.variables.getValue("trigger")
        assertEquals(listOf("light.kitchen", "off", "on"), listOf(trigger.entity_id, trigger.from_state!!.state, trigger.to_state!!.state))
        val changed = json.decodeFromString<HaMessageWsEnvelope>(
            """{"id":3,"type":"event","event":{"event_type":"state_changed","data":{"entity_id":"light.kitchen","old_state":${state("off")},"new_state":${state("on")}}}}""",
        ).event!!.data!!
        assertEquals(listOf("off", "on"), listOf(changed.old_state!!.state, changed.new_state!!.state))
        assertEquals(OnSmallMessageEvent("auth_ok"), json.decodeFromString<OnSmallMessageEvent>("""{"type":"auth_ok"}"""))
        // An event without variables gets an empty map, while one without context fails to decode.
        assertEquals(emptyMap<String, Any>(), json.decodeFromString<OnTriggerStateEvent>("""{"context":{"id":"1"}}""").variables)
        assertThrows(SerializationException::class.java) { json.decodeFromString<OnTriggerStateEvent>("""{"variables":{}}""") }
    }
}
