/*
 * Builds the Compose screen where the user sets up a Home Assistant service call, with all data
 * held in HaCallServiceViewModel. On first display it loads services and entities, then shows a
 * service selector until a service is picked. After that it shows the domain and service labels,
 * an entity selector when the service targets an entity, and one input per service field. Test
 * calls testForm, and Save passes the pieces of buildForm's result to onSave.
 */
package com.github.db1996.taskerha.activities.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.github.db1996.taskerha.activities.composables.FieldInput
import com.github.db1996.taskerha.activities.partials.EntitySelector
import com.github.db1996.taskerha.activities.partials.ServiceSelector
import com.github.db1996.taskerha.activities.viewmodels.HaCallServiceViewModel

@Composable
fun HaCallServiceScreen(
    viewModel: HaCallServiceViewModel,
    onSave: (domain: String, service: String, entityId: String, serviceData: Map<String, String>) -> Unit,
) {

    // Kept with remember, so it survives recomposition but belongs to this screen, not the view
    // model; true while the entity search is open.
    var entitySearching by remember { mutableStateOf(false) }

    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadServices()
        viewModel.loadEntities()
    }

    // Read once per composition; the branches below decide what to show from this snapshot.
    val service = viewModel.selectedService
    val form = viewModel.form


    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text("Call Home Assistant Service")
                },
                actions = {
                    IconButton(
                        onClick = { viewModel.testForm() }
                    ) {
                        Text("Test")
                    }
                    FilledIconButton(
                        onClick = {
                            val form = viewModel.buildForm()
                            onSave(form.domain, form.service, form.entityId, form.data)
                        }
                    ) {
                        Text("Save")
                    }
                }
            )
        }
    ) { padding ->

        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {

            // Any non-empty error is shown at the top, but the rest of the screen still renders
            // below it.
            if (viewModel.clientError != "")
            {
                Text(
                    text = viewModel.clientError,
                    color = MaterialTheme.colorScheme.error
                )
                Text("Please check your connection settings in the main app outside of tasker")
            }


            // Always shown, even when no service is picked; the selector below only reappears once
            // selectedService is null and services is not empty.
            Button({viewModel.unsetPickedService()}){
                Text("Change Service")
            }



            // When nothing is picked and services is empty, for example before loading finishes,
            // this area shows nothing.
            if (service == null && viewModel.services.isNotEmpty()) {
                // The search texts live in the view model, so they are passed back in and written
                // there on each change.
                ServiceSelector(
                    services = viewModel.services,
                    onServiceSelected = { viewModel.pickService(it) },
                    serviceSearch = viewModel.currentServiceSearch,
                    domainSearch = viewModel.currentDomainSearch,
                    onChangeServiceSearch = {
                        viewModel.currentServiceSearch = it
                    },
                    onChangeDomainSearch = {
                        viewModel.currentDomainSearch = it
                    }
                )
            }

            if (service != null) {
                Text(
                    "Domain: ${service.domain}",
                    style = MaterialTheme.typography.labelMedium
                )
                Text(
                    "Service: ${service.id}",
                    style = MaterialTheme.typography.labelMedium
                )


                // Entity selection appears only for services that target an entity, and the list
                // is narrowed to the service's domain.
                if (service.targetEntity) {
                    EntitySelector(
                        entities = viewModel.entities,
                        domain = service.domain,
                        selectedEntity = form.entityId,
                        searching = entitySearching,
                        onSearchingChange = { entitySearching = it },
                        onEntitySelected = { viewModel.pickEntity(it) }
                    )
                }

                // Field inputs are hidden while the entity search is open
                if(!entitySearching) {
                    // A field with no entry in dataContainer is skipped; return@forEach moves on
                    // to the next field rather than leaving the composable.
                    service.fields.forEach { field ->
                        val state = form.dataContainer[field.id] ?: return@forEach
                        FieldInput(
                            field = field,
                            state = state,
                            onValueChange = { viewModel.updateFieldValue(field.id, it) },
                            onBoolToggle = { viewModel.updateFieldToggle(field.id, it) }
                        )
                    }
                }
            }
        }
    }
}
