/*
 * Holds the client's data types: HaEntity, HaField and HaService are what the screens use, and the
 * internal classes decode the /api/services reply.
 */
package com.github.db1996.taskerha.client

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class HaEntity(val entity_id: String, val state: String)

data class HaField(val id: String, val name: String)

data class HaService(val domain: String, val id: String, val fields: List<HaField>, val targetEntity: Boolean)

@Serializable
internal class HaDomainServices(val domain: String, val services: Map<String, HaServiceDescription>)

/**
 * Only whether target is present matters, since getServices turns it into targetEntity.
 */
@Serializable
internal class HaServiceDescription(val fields: Map<String, HaFieldDescription> = emptyMap(), val target: JsonElement? = null)

@Serializable
internal class HaFieldDescription(val name: String = "")
