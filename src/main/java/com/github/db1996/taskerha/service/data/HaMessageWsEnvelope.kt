/*
 * Serializable message with a required type; the id and nested event default to null when absent.
 */
package com.github.db1996.taskerha.service.data

import kotlinx.serialization.Serializable

@Serializable
internal data class HaMessageWsEnvelope(
    val type: String,
    val id: Int? = null,
    val event: HaMessageWsEvent? = null,
)
