/*
 * Supplies OnTriggerStateViewModel instances wired to the client held by the factory, and with
 * each creation launches an unawaited IO-thread ping of that client whose result is printed.
 */
package com.github.db1996.taskerha.activities.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.github.db1996.taskerha.client.HomeAssistantClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OnTriggerStateViewModelFactory(
    private val client: HomeAssistantClient,
) : ViewModelProvider.Factory
{
    override fun <T : ViewModel> create(modelClass: Class<T>): T
    {
        // Accepts OnTriggerStateViewModel or any of its supertypes; anything else throws before
        // the ping is launched.
        if (!modelClass.isAssignableFrom(OnTriggerStateViewModel::class.java))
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

        // The cast cannot fail, since T was checked to be a supertype of the returned class.
        @Suppress("UNCHECKED_CAST")
        return OnTriggerStateViewModel(client) as T
    }
}
