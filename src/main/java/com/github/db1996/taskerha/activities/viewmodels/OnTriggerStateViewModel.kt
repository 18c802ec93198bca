/*
 * Keeps the trigger-state screen's entity list and form. Each setter replaces the form with a
 * copy, and buildForm gives the trimmed values to save.
 */
package com.github.db1996.taskerha.activities.viewmodels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.github.db1996.taskerha.client.HaEntity
import com.github.db1996.taskerha.client.HomeAssistantClient

data class OnTriggerStateForm(val entityId: String = "", val fromState: String = "", val toState: String = "")

class OnTriggerStateViewModel(private val client: HomeAssistantClient) : ViewModel() {
    var entities by mutableStateOf(listOf<HaEntity>())
    var clientError by mutableStateOf("")
    var currentDomainSearch by mutableStateOf("")
    var form by mutableStateOf(OnTriggerStateForm())

    /**
     * A failed load keeps the previous list and shows the client's error text.
     */
    suspend fun loadEntities() {
        client.getEntities()?.let { entities = it } ?: run { clientError = client.error }
    }

    fun pickEntity(id: String) {
        form = form.copy(entityId = id)
    }

    fun setFrom(text: String) {
        form = form.copy(fromState = text)
    }

    fun setTo(text: String) {
        form = form.copy(toState = text)
    }

    /**
     * Trims every value, so "  on " is saved as "on".
     */
    fun buildForm() = OnTriggerStateForm(form.entityId.trim(), form.fromState.trim(), form.toState.trim())
}
