/*
 * Drives the real MainActivity under Robolectric against the stub lookup server. It finds views by
 * walking the window's view tree depth-first, matches buttons by their text, and waits on screen
 * text because each screen is set from coroutines.
 */
package com.obnoro.libyamobilelookup

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java)

    @Before
    fun setUp() {
        // The server and the cleared preferences must be ready before setup runs onCreate, which
        // reads the onboarding flag.
        startStubServer()
        resetPreferences()
        activity.setup()
    }

    private fun views(view: View = activity.get().window.decorView): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun screen() = views().filterIsInstance<TextView>().joinToString("\n") { it.text }

    private fun click(label: String) {
        // The label may not exist yet, because the screen is swapped in from a coroutine.
        waitFor { views().any { it is TextView && it.text == label } }
        views().first { it is TextView && it.text == label }.performClick()
    }

    private fun search(query: String) {
        waitFor { views().any { it is EditText } }
        views().filterIsInstance<EditText>().single().setText(query)
        click("Search")
    }

    @Test
    fun allowedSearchesByNumberAndNameShowResults() {
        click("Allow")
        // Waits until the saved consent reaches the view model, so the search does not run ahead
        // of it.
        waitFor { views().any { it is EditText } && activity.get().viewModel.syncConsent.value }
        search("0912345678")
        waitFor { screen().contains("Ahmed Salem · +218912345678 · Libyana · Tripoli · WhatsApp: true · Telegram: true") }
        // Selecting "Name" switches the search type through the RadioGroup listener.
        click("Name")
        search("omar")
        waitFor { screen().contains("Fatima Omar · +218923456789") && screen().contains("Omar Khalifa") }
    }

    @Test
    fun declinedSearchShowsTheConsentMessage() {
        // After declining, the search screen still appears, and a search shows only the consent
        // message.
        click("Decline")
        search("0912345678")
        waitFor { screen().contains("You must enable contact synchronization") }
    }
}
