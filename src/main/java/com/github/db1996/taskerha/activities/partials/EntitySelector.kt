/*
 * Shows the picked entity and, while searching is true, a list of the entities whose id begins
 * with the given domain; picking one reports it and ends the search.
 */
package com.github.db1996.taskerha.activities.partials

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.github.db1996.taskerha.client.HaEntity

@Composable
fun EntitySelector(
    entities: List<HaEntity>,
    domain: String,
    selectedEntity: String,
    searching: Boolean,
    onSearchingChange: (Boolean) -> Unit,
    onEntitySelected: (String) -> Unit,
) {
    // An empty selectedEntity means none has been picked.
    Text(if (selectedEntity == "") "No entity selected" else "Entity: $selectedEntity")
    Button({ onSearchingChange(true) }) { Text("Pick entity") }
    if (searching) {
        LazyColumn {
            // This is a plain case-sensitive prefix test: an empty domain lists every entity, and
            // "light" keeps "light.kitchen" but drops "switch.fan".
            items(entities.filter { it.entity_id.startsWith(domain) }) {
                TextButton({
                    onEntitySelected(it.entity_id)
                    onSearchingChange(false)
                }) { Text(it.entity_id) }
            }
        }
    }
}
