/*
 * Renders one service field as a switch, which decides whether the field is sent, and a text box
 * labelled with the field's name; both edits go to the caller's callbacks.
 */
package com.github.db1996.taskerha.activities.composables

import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import com.github.db1996.taskerha.activities.viewmodels.FieldState
import com.github.db1996.taskerha.client.HaField

@Composable
fun FieldInput(field: HaField, state: FieldState, onValueChange: (String) -> Unit, onBoolToggle: (Boolean) -> Unit) {
    Switch(state.toggle, onBoolToggle)
    TextField(state.value, onValueChange, label = { Text(field.name) })
}
