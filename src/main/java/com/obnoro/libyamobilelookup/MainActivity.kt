/*
 * Builds the lookup app's screens in code on a plain Activity. onCreate wires the Room history,
 * the Retrofit API and the user preferences into a LookupRepository and a HomeViewModel, then
 * shows either a one-time consent screen or the search screen, depending on the stored onboarding
 * flag. Each screen replaces the whole content view. The search screen passes user actions to the
 * view model and renders its flows through coroutines in the activity's MainScope. onDestroy tears
 * these pieces down in the reverse order.
 */
package com.obnoro.libyamobilelookup

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.room.Room
import com.obnoro.libyamobilelookup.data.datastore.UserPreferences
import com.obnoro.libyamobilelookup.data.local.AppDatabase
import com.obnoro.libyamobilelookup.data.remote.LookupApi
import com.obnoro.libyamobilelookup.data.repository.LookupRepository
import com.obnoro.libyamobilelookup.ui.home.HomeViewModel
import com.obnoro.libyamobilelookup.ui.home.HomeViewModel.SearchType
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainActivity : Activity() {

    private val scope = MainScope()
    /**
     * A plain Activity has no store of its own, so the view model lives in this field and is
     * rebuilt with every new activity instance, including after a configuration change.
     */
    private val viewModelStore = ViewModelStore()
    private lateinit var userPreferences: UserPreferences
    private lateinit var database: AppDatabase
    /**
     * Left public because MainActivityTest reads its syncConsent value.
     */
    lateinit var viewModel: HomeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userPreferences = UserPreferences(applicationContext)
        database = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "lookup.db").build()
        val repository = LookupRepository(LookupApi.create(), database.searchHistoryDao())
        val factory = viewModelFactory { initializer { HomeViewModel(repository, userPreferences) } }
        viewModel = ViewModelProvider(viewModelStore, factory)[HomeViewModel::class.java]

        // A device id is created before either screen appears, so the first search already has
        // one.
        scope.launch {
            userPreferences.ensureDeviceId()
            if (userPreferences.onboardingCompleted.first()) showSearch() else showConsent()
        }
    }

    override fun onDestroy() {
        // The collectors are cancelled first, so none of them runs after the view model is cleared
        // and the database is closed.
        scope.cancel()
        viewModelStore.clear()
        database.close()
        super.onDestroy()
    }

    private fun showConsent() {
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(TextView(this).apply {
            text = "Allow contact synchronization? Search works only with it."
        })
        // Both choices save the consent and mark onboarding done, so the consent screen appears
        // only once. Declining still leads to the search screen, where a search shows the consent
        // message.
        for ((label, consent) in listOf("Allow" to true, "Decline" to false)) {
            layout.addView(Button(this).apply {
                text = label
                setOnClickListener {
                    scope.launch {
                        userPreferences.saveContactConsent(consent)
                        userPreferences.saveOnboardingCompleted(true)
                        showSearch()
                    }
                }
            })
        }
        setContentView(layout)
    }

    private fun showSearch() {
        val query = EditText(this).apply { hint = "Phone number or name" }
        val number = RadioButton(this).apply { text = "Number" }
        val type = RadioGroup(this).apply {
            orientation = RadioGroup.HORIZONTAL
            addView(number)
            addView(RadioButton(context).apply { text = "Name" })
            // RadioGroup gives a generated id to a child added without one, so number.id is valid
            // here. The listener is set after this check, so the default selection does not call
            // onSearchTypeChanged.
            check(number.id)
            setOnCheckedChangeListener { _, checked ->
                viewModel.onSearchTypeChanged(if (checked == number.id) SearchType.NUMBER else SearchType.NAME)
            }
        }
        val error = TextView(this)
        val search = Button(this).apply {
            text = "Search"
            setOnClickListener {
                // The query is handed over only on click. The previous error is blanked first so
                // that it does not stay beside new results.
                error.text = ""
                viewModel.onQueryChanged(query.text.toString())
                viewModel.search()
            }
        }
        val progress = ProgressBar(this)
        val results = TextView(this)
        val history = TextView(this)
        val clear = Button(this).apply { text = "Clear history"; setOnClickListener { viewModel.clearHistory() } }

        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        listOf(query, type, search, progress, error, results, history, clear).forEach(layout::addView)
        setContentView(layout)

        // Collects syncConsent without acting on it, only so the flow has a subscriber while the
        // search screen is shown.
        scope.launch { viewModel.syncConsent.collect {} }
        scope.launch { viewModel.isSearching.collect { progress.visibility = if (it) View.VISIBLE else View.GONE } }
        scope.launch { viewModel.errorMessage.collect { error.text = it } }
        scope.launch {
            // Each result takes one line. A result with no name, operator or location shows as "No
            // name · <number> · - · - · WhatsApp: true · Telegram: false" for those flag values.
            viewModel.results.collect { list ->
                results.text = list.joinToString("\n") {
                    "${it.name ?: "No name"} · ${it.phoneNumber} · ${it.operator ?: "-"} · ${it.location ?: "-"}" +
                        " · WhatsApp: ${it.hasWhatsApp} · Telegram: ${it.hasTelegram}"
                }
            }
        }
        scope.launch {
            viewModel.searchHistory.collect { list ->
                history.text = "History:\n" + list.joinToString("\n") { "${it.query} (${it.searchType})" }
            }
        }
    }
}
