/*
 * Holds the app's activities and the helpers they share. Connection settings live in the private
 * "settings" preferences: MainActivity writes the url and token there, and each plugin screen
 * builds a HomeAssistantClient from them when it is created. The two plugin activities each give a
 * ViewModel to their Compose screen. When the screen reports a finished form, the activity packs
 * it into a Bundle and returns it to the calling app through saveForTasker, which also closes the
 * activity.
 */
package com.github.db1996.taskerha.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.github.db1996.taskerha.activities.screens.HaCallServiceScreen
import com.github.db1996.taskerha.activities.screens.OnTriggerStateScreen
import com.github.db1996.taskerha.activities.viewmodels.HaCallServiceViewModel
import com.github.db1996.taskerha.activities.viewmodels.HaCallServiceViewModelFactory
import com.github.db1996.taskerha.activities.viewmodels.OnTriggerStateViewModel
import com.github.db1996.taskerha.activities.viewmodels.OnTriggerStateViewModelFactory
import com.github.db1996.taskerha.client.HomeAssistantClient
import com.github.db1996.taskerha.client.jsonOf

fun Context.settings() = getSharedPreferences("settings", Context.MODE_PRIVATE)

/**
 * Reads url and token at call time, so a client made before a later Save keeps the old values; a
 * key that was never stored becomes an empty string.
 */
fun Context.homeAssistantClient() = HomeAssistantClient(settings().getString("url", "")!!, settings().getString("token", "")!!)

/**
 * Returns the configuration and a short readable blurb as the result, under the Locale plugin
 * extras, and then finishes, so it must be the last step of a screen.
 */
fun Activity.saveForTasker(bundle: Bundle, blurb: String) {
    val extras = Intent().putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle)
    setResult(Activity.RESULT_OK, extras.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb))
    finish()
}

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = settings()
        setContent {
            MaterialTheme {
                Column {
                    // The fields start from the stored values and are written back only when Save
                    // is pressed, through apply, which updates memory at once and disk later.
                    val url = remember { mutableStateOf(prefs.getString("url", "")!!) }
                    val token = remember { mutableStateOf(prefs.getString("token", "")!!) }
                    TextField(url.value, { url.value = it }, label = { Text("Home Assistant URL") })
                    TextField(token.value, { token.value = it }, label = { Text("Access token") })
                    Button({ prefs.edit().putString("url", url.value).putString("token", token.value).apply() }) { Text("Save") }
                }
            }
        }
    }
}

class HaCallServiceActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory is used only when this activity has no ViewModel yet, so a recreated
        // activity keeps its loaded lists and form.
        val viewModel = ViewModelProvider(this, HaCallServiceViewModelFactory(homeAssistantClient()))[HaCallServiceViewModel::class.java]
        setContent {
            MaterialTheme {
                // Service data is stored as one JSON string of string values, and the blurb reads,
                // for example, "light.turn_on light.kitchen".
                HaCallServiceScreen(viewModel) { domain, service, entityId, serviceData ->
                    saveForTasker(
                        bundleOf("domain" to domain, "service" to service, "entity_id" to entityId, "data" to jsonOf(serviceData)),
                        "$domain.$service $entityId",
                    )
                }
            }
        }
    }
}

class OnTriggerStateActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this, OnTriggerStateViewModelFactory(homeAssistantClient()))[OnTriggerStateViewModel::class.java]
        setContent {
            MaterialTheme {
                OnTriggerStateScreen(viewModel) { entityId, from, to ->
                    saveForTasker(bundleOf("entity_id" to entityId, "from" to from, "to" to to), "$entityId: $from -> $to")
                }
            }
        }
    }
}
