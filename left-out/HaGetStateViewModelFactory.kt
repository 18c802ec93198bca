/*
 * Builds a HaGetStateViewModel around the given Home Assistant client for ViewModelProvider, and
 * on each creation also starts a background ping of that client whose outcome is only printed.
 */
package com.github.db1996.taskerha.activities.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.github.db1996.taskerha.client.HomeAssistantClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HaGetStateViewModelFactory(
    private val client: HomeAssistantClient,
) : ViewModelProvider.Factory
{
    override fun <T : ViewModel> create(modelClass: Class<T>): T
    {
        // Passes for HaGetStateViewModel or any supertype of it, such as ViewModel itself; any
        // other class throws.
        if (!modelClass.isAssignableFrom(HaGetStateViewModel::class.java))
        {
            throw IllegalArgumentException("Unknown ViewModel class")

        }
        // Fire-and-forget connectivity check; the result is only logged
        CoroutineScope(Dispatchers.IO).launch {
            val ok = client.ping()
            if (!ok)
            {
                println("Ping failed")
                println(client.error)
            } else
            {
                println("Ping success")
            }
        }

        // The cast holds because the check above made T a supertype of the returned class.
        @Suppress("UNCHECKED_CAST")
        return HaGetStateViewModel(client) as T
    }
}
