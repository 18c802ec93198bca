/*
 * Serializable wrapper holding a type string, plus an optional numeric id and an optional trigger
 * event.
 */
package com.github.db1996.taskerha.service.data

import kotlinx.serialization.Serializable

@Serializable
data class OnTriggerStateEnvelope(
    val type: String,
    val id: Int? = null,
    val event: OnTriggerStateEvent? = null
)
