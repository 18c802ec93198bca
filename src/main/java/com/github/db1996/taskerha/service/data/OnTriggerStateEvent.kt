/*
 * Serializable trigger event: a string-keyed variables map that defaults to empty when absent,
 * plus a required context.
 */
package com.github.db1996.taskerha.service.data

import kotlinx.serialization.Serializable

@Serializable
data class OnTriggerStateEvent(
    val variables: Map<String, OnTriggerStateTriggerWsData> = emptyMap(),
    val context: OnTriggerStateStateContext
)
