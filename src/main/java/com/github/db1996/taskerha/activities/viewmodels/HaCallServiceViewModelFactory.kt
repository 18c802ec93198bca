/*
 * Hands ViewModelProvider a HaCallServiceViewModel wrapping the given client, and on each such
 * request fires a background ping whose result is only printed.
 */
package com.github.db1996.taskerha.activities.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.github.db1996.taskerha.client.HomeAssistantClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HaCallServiceViewModelFactory(
    private val client: HomeAssistantClient,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(HaCallServiceViewModel::class.java)) {
            // The launch is not awaited, so the view model is returned before the ping finishes.
            CoroutineScope(Dispatchers.IO).launch {
                val ok = client.ping()
                if(!ok) {
                    println("Ping failed")
                    println(client.error)
                } else {
                    println("Ping success")
                }
            }

            // The cast holds because modelClass is a supertype of HaCallServiceViewModel.
            return HaCallServiceViewModel(client) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
