/*
 * Compose screen where the user picks an entity and types its previous and new state, then passes
 * the three values to onSave. Entities load once through the view model. The visible fields come
 * from viewModel.form and the view model's own properties, and every edit is sent back through the
 * view model's setters. A local searching flag switches the body between entity filtering and the
 * two state fields.
 */
package com.github.db1996.taskerha.activities.screens

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.github.db1996.taskerha.activities.partials.EntitySelector
import com.github.db1996.taskerha.activities.viewmodels.OnTriggerStateViewModel

@Composable
fun OnTriggerStateScreen(
    viewModel: OnTriggerStateViewModel,
    onSave: (entityId: String, from: String, to: String) -> Unit
) {
    // Remembered across recompositions, so search mode persists until EntitySelector reports a
    // change through onSearchingChange.
    val searching = remember { mutableStateOf(false) }

    // The Unit key means loadEntities runs once when the screen enters composition; recompositions
    // do not restart it.
    LaunchedEffect(Unit) {
        viewModel.loadEntities()
    }

    val form = viewModel.form

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("On Trigger State") }, actions = {
                FilledIconButton(onClick = remember(form, viewModel, onSave) {
                    {
                        Log.d("HaGetStateScreen", "Saving action with data: ${form.entityId}, ${form.fromState}, ${form.toState}")
                        // The values handed to onSave come from buildForm's result, not from the
                        // form fields logged just above.
                        val out = viewModel.buildForm()
                        onSave(out.entityId, out.fromState, out.toState)
                    }
                }) { Icon(Icons.Default.Check, "Save") }
            })
        }
    ) { pad ->
        Column(
            Modifier
                .padding(pad)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {

            // Shown whenever clientError is non-empty, above the selector, without hiding the rest
            // of the form.
            if (viewModel.clientError != "") {
                Text(viewModel.clientError, color = MaterialTheme.colorScheme.error)
                Text("Please check your connection settings in the main app outside of tasker")
            }

            // Domain filter, shown while searching for an entity
            if (searching.value) {
                // Edits currentDomainSearch, the same value EntitySelector receives as its domain.
                TextField(
                    value = viewModel.currentDomainSearch,
                    onValueChange = remember(viewModel) { { viewModel.currentDomainSearch = it } },
                    label = { Text("Filter entities") }
                )
            }
            EntitySelector(
                entities = viewModel.entities,
                domain = viewModel.currentDomainSearch,
                selectedEntity = form.entityId,
                searching = searching.value,
                onSearchingChange = remember { { v -> searching.value = v } },
                onEntitySelected = remember(viewModel) { { id -> viewModel.pickEntity(id) } }
            )

            // While searching, both state fields are removed from the layout, leaving only the
            // filter and the selector.
            if (!searching.value) {

                TextField(
                    value = form.fromState,
                    onValueChange = remember(viewModel) { { viewModel.setFrom(it) } },
                    label = { Text("Previous state") }
                )


                TextField(
                    value = form.toState,
                    onValueChange = remember(viewModel) { { viewModel.setTo(it) } },
                    label = { Text("New state") }
                )
            }
        }
    }
}
