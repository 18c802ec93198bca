package com.github.db1996.taskerha.service.data

import kotlinx.serialization.Serializable

/**
 * A small, typed representation of an HA WS message.
 */
@Serializable
internal data class OnSmallMessageEvent(
    val type: String,
    val id: Int? = null,
)
