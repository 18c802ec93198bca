/*
 * Lets the user narrow the services by domain text and service text and reports the one tapped;
 * the caller owns both search texts.
 */
package com.github.db1996.taskerha.activities.partials

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import com.github.db1996.taskerha.client.HaService

@Composable
fun ServiceSelector(
    services: List<HaService>,
    onServiceSelected: (HaService) -> Unit,
    serviceSearch: String,
    domainSearch: String,
    onChangeServiceSearch: (String) -> Unit,
    onChangeDomainSearch: (String) -> Unit,
) {
    TextField(domainSearch, onChangeDomainSearch, label = { Text("Domain") })
    TextField(serviceSearch, onChangeServiceSearch, label = { Text("Service") })
    LazyColumn {
        // Both texts must appear, ignoring case, and an empty text matches everything: "LIG" and
        // "on" keep light.turn_on but drop light.turn_off and notify.notify.
        items(services.filter { it.domain.contains(domainSearch, true) && it.id.contains(serviceSearch, true) }) {
            TextButton({ onServiceSelected(it) }) { Text("${it.domain}.${it.id}") }
        }
    }
}
