/*
 * Tests HomeViewModel with a real repository, an in-memory database and the stub server.
 * Collectors in a MainScope record every error message and keep the consent and history flows
 * subscribed. waitFor idles the main looper, so those collectors run while a test waits.
 */
package com.obnoro.libyamobilelookup.ui.home

import androidx.room.Room
import com.obnoro.libyamobilelookup.data.datastore.UserPreferences
import com.obnoro.libyamobilelookup.data.local.AppDatabase
import com.obnoro.libyamobilelookup.data.remote.LookupApi
import com.obnoro.libyamobilelookup.data.repository.LookupRepository
import com.obnoro.libyamobilelookup.resetPreferences
import com.obnoro.libyamobilelookup.startStubServer
import com.obnoro.libyamobilelookup.ui.home.HomeViewModel.SearchType
import com.obnoro.libyamobilelookup.waitFor
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val preferences = UserPreferences(context)
    /**
     * In-memory, so each test starts with empty history.
     */
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val scope = MainScope()
    private val errors = mutableListOf<String>()
    private val viewModel = HomeViewModel(LookupRepository(LookupApi.create(), database.searchHistoryDao()), preferences)
    /**
     * These read the current StateFlow values at call time.
     */
    private val names get() = viewModel.results.value.map { it.name }
    private val history get() = viewModel.searchHistory.value.map { it.query to it.searchType }

    /**
     * A null consent saves nothing, so the flag stays unset, and the wait expects syncConsent to
     * read false in that case.
     */
    private fun start(consent: Boolean?) {
        startStubServer()
        resetPreferences()
        runBlocking { consent?.let { preferences.saveContactConsent(it) } }
        // Empty collectors keep syncConsent and searchHistory subscribed, so their values follow
        // the stored data.
        scope.launch { viewModel.syncConsent.collect {} }
        scope.launch { viewModel.searchHistory.collect {} }
        scope.launch { viewModel.errorMessage.collect { errors += it } }
        waitFor { viewModel.syncConsent.value == (consent == true) }
    }

    private fun search(query: String, done: () -> Boolean) {
        viewModel.onQueryChanged(query)
        viewModel.search()
        waitFor(done)
    }

    @After
    fun tearDown() = scope.cancel()

    @Test
    fun searchesByNumberAndNameShowResultsAndHistoryUntilCleared() {
        start(consent = true)
        // A device id is created first; without one, the server answers HTTP 400, as the last test
        // shows.
        runBlocking { preferences.ensureDeviceId() }
        search("0912345678") { names.isNotEmpty() }
        assertEquals(listOf("Ahmed Salem"), names)
        viewModel.onSearchTypeChanged(SearchType.NAME)
        // Changing the search type empties the current results.
        assertEquals(emptyList<String>(), names)
        search("SALEM") { names.isNotEmpty() && history.size == 2 }
        assertEquals(listOf("Ahmed Salem", "Salem Ali"), names)
        // History is newest first and stores the type strings "number" and "name".
        assertEquals(listOf("SALEM" to "name", "0912345678" to "number"), history)
        viewModel.clearHistory()
        waitFor { history.isEmpty() }
        assertEquals(emptyList<String>(), errors)
    }

    @Test
    fun searchWithoutConsentOnlyEmitsTheConsentMessageAndBlankQueryNothing() {
        start(consent = null)
        viewModel.onQueryChanged(" ")
        viewModel.search()
        search("0912345678") { errors.isNotEmpty() }
        assertEquals(listOf("You must enable contact synchronization to use the search feature."), errors)
        assertEquals(emptyList<Any>(), history)
    }

    @Test
    fun noMatchEmptiesResultsAndFailuresEmitTheirMessages() {
        start(consent = true)
        // No device id exists yet, so the first reply is HTTP 400.
        search("0912345678") { errors.size == 1 }
        assertEquals("HTTP 400 Bad Request", errors[0])
        runBlocking { preferences.ensureDeviceId() }
        search("0912345678") { names.isNotEmpty() }
        // Each of these 19 searches finds no match and adds one message, so after the search with
        // index it the list holds it + 2 messages, counting the HTTP 400 at index 0.
        repeat(19) { search("0000") { errors.size == it + 2 } }
        assertEquals(listOf("No results found for '0000'"), errors.drop(1).distinct())
        assertEquals(emptyList<String>(), names)
        // This is the twenty-first search sent with a device id after one success and 19 misses,
        // and the stub answers it with a different message.
        search("0000") { errors.size == 21 }
        assertEquals("لقد استهلكت حد البحث المسموح (20 رقم). يرجى الانتظار ساعة ونصف للمحاولة مجدداً.", errors.last())
    }
}
