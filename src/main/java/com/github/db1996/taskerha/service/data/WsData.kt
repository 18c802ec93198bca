/*
 * Declares the serializable shapes of state-change data and state triggers in Home Assistant
 * websocket messages; a state that is left out decodes as null.
 */
package com.github.db1996.taskerha.service.data

import com.github.db1996.taskerha.client.HaEntity
import kotlinx.serialization.Serializable

// A state is null where the entity is new or removed.

@Serializable
data class HaMessageWsData(
    val entity_id: String,
    val old_state: HaEntity? = null,
    val new_state: HaEntity? = null,
)

@Serializable
data class OnTriggerStateTriggerWsData(
    val platform: String,
    val entity_id: String,
    val from_state: HaEntity? = null,
    val to_state: HaEntity? = null,
)

/**
 * Only id is required; parent_id and user_id may be missing.
 */
@Serializable
data class OnTriggerStateStateContext(
    val id: String,
    val parent_id: String? = null,
    val user_id: String? = null,
)
