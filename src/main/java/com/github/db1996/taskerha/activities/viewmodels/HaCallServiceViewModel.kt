/*
 * Keeps the call-service screen's state as Compose state: the service and entity lists loaded from
 * the client, the picked service and the form being filled. Picking a service rebuilds the form
 * with one FieldState per field, and each field edit replaces the form with an updated copy.
 * buildForm turns the fields that are switched on into the data map used for testing and saving.
 */
package com.github.db1996.taskerha.activities.viewmodels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.db1996.taskerha.client.HaEntity
import com.github.db1996.taskerha.client.HaService
import com.github.db1996.taskerha.client.HomeAssistantClient
import kotlinx.coroutines.launch

/**
 * value is the typed text, and toggle decides whether buildForm includes the field.
 */
data class FieldState(val value: String = "", val toggle: Boolean = false)

data class ServiceForm(
    val domain: String = "", val service: String = "", val entityId: String = "",
    val dataContainer: Map<String, FieldState> = emptyMap(), val data: Map<String, String> = emptyMap(),
)

class HaCallServiceViewModel(private val client: HomeAssistantClient) : ViewModel() {
    var services by mutableStateOf(listOf<HaService>())
    var entities by mutableStateOf(listOf<HaEntity>())
    var selectedService by mutableStateOf<HaService?>(null)
    var form by mutableStateOf(ServiceForm())
    var clientError by mutableStateOf("")
    var currentServiceSearch by mutableStateOf("")
    var currentDomainSearch by mutableStateOf("")

    /**
     * On failure the earlier list stays and the client's error text is shown; the caller must run
     * this in a coroutine.
     */
    suspend fun loadServices() {
        client.getServices()?.let { services = it } ?: run { clientError = client.error }
    }

    suspend fun loadEntities() {
        client.getEntities()?.let { entities = it } ?: run { clientError = client.error }
    }

    fun pickService(service: HaService) {
        selectedService = service
        // Starts a fresh form, so the entity and all typed values from a previous service are
        // dropped.
        form = ServiceForm(service.domain, service.id, dataContainer = service.fields.associate { it.id to FieldState() })
    }

    fun unsetPickedService() {
        selectedService = null
    }

    fun pickEntity(id: String) {
        form = form.copy(entityId = id)
    }

    fun updateFieldValue(id: String, text: String) {
        // getValue throws for an id that is not a field of the picked service.
        form = form.copy(dataContainer = form.dataContainer + (id to form.dataContainer.getValue(id).copy(value = text)))
    }

    fun updateFieldToggle(id: String, on: Boolean) {
        form = form.copy(dataContainer = form.dataContainer + (id to form.dataContainer.getValue(id).copy(toggle = on)))
    }

    /**
     * For example, brightness_pct on with "40" and color_name off with "red" gives data
     * {brightness_pct=40}.
     */
    fun buildForm() = form.copy(data = form.dataContainer.filterValues { it.toggle }.mapValues { it.value.value })

    fun testForm() {
        val built = buildForm()
        // The form is built before launching, so edits made while the call runs do not change what
        // is sent.
        viewModelScope.launch {
            if (!client.callService(built.domain, built.service, built.entityId, built.data)) clientError = client.error
        }
    }
}
