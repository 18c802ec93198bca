/*
 * Runs the plugin screens under Robolectric against a local HomeAssistantStub, driving the Compose
 * UI by its visible text and reading the result Bundle that each activity returns. open writes the
 * stub's url and token to settings before launching, so each screen's client reaches the stub. The
 * tests cover searching, picking, testing and saving a service call, picking and saving a state
 * trigger, and the error text shown for a wrong token or an unreachable server.
 */
package com.github.db1996.taskerha

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties.Text
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyIsDefined
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.github.db1996.taskerha.activities.HaCallServiceActivity
import com.github.db1996.taskerha.activities.MainActivity
import com.github.db1996.taskerha.activities.OnTriggerStateActivity
import com.github.db1996.taskerha.activities.settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.HomeAssistantStub

private const val HINT = "Please check your connection settings in the main app outside of tasker"
/**
 * Each screen is paired with the intent action it is launched with.
 */
private val CALL_SERVICE = HaCallServiceActivity::class.java to "com.twofortyfouram.locale.intent.action.EDIT_SETTING"
private val TRIGGER_STATE = OnTriggerStateActivity::class.java to "net.dinglisch.android.tasker.ACTION_EDIT_EVENT"

@RunWith(RobolectricTestRunner::class)
class PluginTest {
    /**
     * The rule is empty because ActivityScenario launches the activities itself.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Each test gets a fresh stub on a free port, and the stub is stopped after each test.
     */
    private val ha = HomeAssistantStub()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After fun stop() = ha.stop()

    /**
     * A null url skips writing settings, so the screen uses whatever is already stored; commit
     * writes the settings before the launch.
     */
    private fun open(screen: Pair<Class<out Activity>, String>, url: String? = ha.url, token: String = ha.token): ActivityScenario<Activity> {
        if (url != null) context.settings().edit().putString("url", url).putString("token", token).commit()
        return ActivityScenario.launchActivityForResult(Intent(context, screen.first).setAction(screen.second))
    }

    /**
     * Returns the saved Bundle's strings in the order of the keys.
     */
    private fun ActivityScenario<Activity>.saved(vararg keys: String) =
        keys.map(result.resultData.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE")!!::getString)

    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)
    private fun gone(text: String) = compose.onNodeWithText(text).assertDoesNotExist()
    /**
     * Matches by substring and gives up after 30 seconds, for text that appears only once loading
     * is done.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** The README's example: what MainActivity stores is what both screens' client uses. */
    @Test fun example() {
        ActivityScenario.launch(MainActivity::class.java).use {
            type("Home Assistant URL", ha.url)
            type("Access token", ha.token)
            click("Save")
        }
        // Both screens open with a null url, so they depend only on what MainActivity saved.
        for ((screen, waitText) in listOf(CALL_SERVICE to "notify.notify", TRIGGER_STATE to "switch.fan")) open(screen, null).use {
            if (screen == TRIGGER_STATE) click("Pick entity")
            waitFor(waitText)
            println("== ${screen.first.simpleName}\n" + compose.onAllNodes(keyIsDefined(Text), true).fetchSemanticsNodes().flatMap { it.config[Text] }.joinToString("\n"))
        }
    }

    @Test fun callServiceSearchesPicksTestsAndSaves(): Unit = open(CALL_SERVICE).use { scenario ->
        waitFor("light.turn_on")
        // Upper case still matches "light", and "on" drops turn_off.
        type("Domain", "LIG")
        type("Service", "on")
        gone("light.turn_off")
        click("light.turn_on")
        click("Pick entity")
        gone("switch.fan")
        click("light.kitchen")
        // Switches on only the first field, Brightness, so Color name is typed but not sent.
        compose.onAllNodes(isToggleable())[0].performClick()
        type("Brightness", "40")
        type("Color name", "red")
        click("Test")
        // The call runs in a coroutine, so the test waits until the stub records the new state.
        compose.waitUntil(30_000) { ha.states["light.kitchen"] == "on" }
        assertEquals(listOf("""light.turn_on {"brightness_pct":"40","entity_id":"light.kitchen"}"""), ha.calls)
        click("Save")
        // The saved data has no entity_id; the client adds it only when calling, as the recorded
        // call above shows.
        assertEquals(listOf("light", "turn_on", "light.kitchen", """{"brightness_pct":"40"}"""), scenario.saved("domain", "service", "entity_id", "data"))
    }

    @Test fun callServiceWithoutTargetHasNoEntityPickerAndChangeServiceGoesBack(): Unit = open(CALL_SERVICE).use {
        waitFor("notify.notify")
        click("notify.notify")
        // notify.notify has no target in the stub, so no entity picker is shown.
        gone("Pick entity")
        click("Change Service")
        compose.onNodeWithText("notify.notify").assertExists()
    }

    @Test fun callServiceWithWrongTokenShowsTheErrorAndTheHint(): Unit = open(CALL_SERVICE, token = "wrong").use {
        // The client puts "HTTP 401: " in front of the stub's 401 body.
        waitFor("HTTP 401: 401: Unauthorized")
        compose.onNodeWithText(HINT).assertExists()
    }

    @Test fun triggerStateFiltersPicksAndSavesTrimmedStates(): Unit = open(TRIGGER_STATE).use { scenario ->
        click("Pick entity")
        waitFor("switch.fan")
        type("Filter entities", "light")
        gone("switch.fan")
        click("light.porch")
        type("Previous state", "  on ")
        type("New state", "off")
        compose.onNodeWithContentDescription("Save").performClick()
        // The previous state was typed with spaces and is saved trimmed.
        assertEquals(listOf("light.porch", "on", "off"), scenario.saved("entity_id", "from", "to"))
    }

    @Test fun triggerStateWithUnreachableHomeAssistantShowsTheErrorAndTheHint(): Unit =
        open(TRIGGER_STATE, HomeAssistantStub().apply { stop() }.url).use {
            waitFor("Connection refused")
            compose.onNodeWithText(HINT).assertExists()
        }
}
