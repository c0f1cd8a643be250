/*
 * Drives a home lookup screen: the query and search type are Compose state, while results, the
 * busy flag and one-shot error messages are exposed as flows. search() runs one search at a time
 * from the current query and type, and only when the stored contact consent is true. It reads the
 * device id before calling the repository. Consent and search history are repository or preference
 * flows shared while the UI collects them.
 */
package com.obnoro.libyamobilelookup.ui.home

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnoro.libyamobilelookup.data.datastore.UserPreferences
import com.obnoro.libyamobilelookup.data.local.SearchHistoryEntity
import com.obnoro.libyamobilelookup.data.model.LookupResult
import com.obnoro.libyamobilelookup.data.repository.LookupRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeViewModel(
    private val repository: LookupRepository,
    private val userPreferences: UserPreferences
) : ViewModel() {

    /**
     * Selects whether search() calls searchNumber or searchName.
     */
    enum class SearchType { NUMBER, NAME }

    private val _searchQuery = mutableStateOf("")
    val searchQuery: State<String> = _searchQuery

    private val _searchType = mutableStateOf(SearchType.NUMBER)
    val searchType: State<SearchType> = _searchType

    private val _searchResult = MutableStateFlow<LookupResult?>(null)
    val searchResult: StateFlow<LookupResult?> = _searchResult

    private val _results = MutableStateFlow<List<LookupResult>>(emptyList())
    val results: StateFlow<List<LookupResult>> = _results

    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching

    /**
     * Has no replay, so a message emitted while nothing collects is dropped rather than shown
     * later.
     */
    private val _errorMessage = MutableSharedFlow<String>()
    val errorMessage: SharedFlow<String> = _errorMessage

    /**
     * A null stored consent counts as false. Sharing stops five seconds after the last collector
     * leaves.
     */
    val syncConsent: StateFlow<Boolean> = userPreferences.contactConsent
        .map { it ?: false }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val searchHistory: StateFlow<List<SearchHistoryEntity>> = repository.searchHistory
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun onQueryChanged(query: String) {
        _searchQuery.value = query
    }

    fun onSearchTypeChanged(type: SearchType) {
        _searchType.value = type
        // Clears the old list so results from the other search type are not left on screen.
        _results.value = emptyList()
    }

    fun search() {
        val query = _searchQuery.value
        // A query such as "   " returns silently, with no error message.
        if (query.isBlank()) return

        // Reads the cached value, which stays false until this flow has been collected and the
        // preference has emitted.
        if (!syncConsent.value) {
            viewModelScope.launch {
                _errorMessage.emit("You must enable contact synchronization to use the search feature.")
            }
            return
        }

        viewModelScope.launch {
            _isSearching.value = true
            // Suspends until the device id flow emits once.
            val deviceId = userPreferences.deviceId.first()
            
            val searchResult = if (_searchType.value == SearchType.NUMBER) {
                repository.searchNumber(query, deviceId)
            } else {
                repository.searchName(query, deviceId)
            }

            // Resets before the outcome is handled, so the busy flag is off before results or
            // errors appear.
            _isSearching.value = false
            
            searchResult.onSuccess { result ->
                _results.value = result
                // An empty success still replaces the previous results and also emits a message.
                if (result.isEmpty()) {
                    _errorMessage.emit("No results found for '$query'")
                }
            }.onFailure { error ->
                val errorMsg = if (error.message?.contains("429") == true) {
                    "لقد استهلكت حد البحث المسموح (20 رقم). يرجى الانتظار ساعة ونصف للمحاولة مجدداً."
                } else {
                    error.message ?: "Unknown error occurred"
                }
                // A failure whose message contains "429" gets the fixed notice above. Other
                // failures show their own message, or a fallback when the message is null.
                _errorMessage.emit(errorMsg)
            }
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            repository.clearHistory()
        }
    }
}
