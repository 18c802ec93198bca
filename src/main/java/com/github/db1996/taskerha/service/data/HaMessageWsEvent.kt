/*
 * Nested event with a required event_type; its data defaults to null when absent.
 */
package com.github.db1996.taskerha.service.data

import kotlinx.serialization.Serializable

@Serializable
internal data class HaMessageWsEvent(
    val event_type: String,
    val data: HaMessageWsData? = null,
)
