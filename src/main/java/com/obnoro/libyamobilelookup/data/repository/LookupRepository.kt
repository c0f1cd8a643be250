/*
 * Joins the remote lookup with local history. Both search methods run the API call through one
 * wrapper, which records the query only after a successful reply and turns any exception into a
 * failed Result. The history Flow is the DAO's live query, passed through unchanged.
 */
package com.obnoro.libyamobilelookup.data.repository

import com.obnoro.libyamobilelookup.data.local.SearchHistoryDao
import com.obnoro.libyamobilelookup.data.local.SearchHistoryEntity
import com.obnoro.libyamobilelookup.data.model.LookupResult
import com.obnoro.libyamobilelookup.data.remote.LookupApi
import kotlinx.coroutines.flow.Flow

class LookupRepository(
    private val api: LookupApi,
    private val searchHistoryDao: SearchHistoryDao
) {
    val searchHistory: Flow<List<SearchHistoryEntity>> = searchHistoryDao.getAll()

    suspend fun searchNumber(query: String, deviceId: String): Result<List<LookupResult>> =
        search(query, "number") { api.searchNumber(query, deviceId) }

    suspend fun searchName(query: String, deviceId: String): Result<List<LookupResult>> =
        search(query, "name") { api.searchName(query, deviceId) }

    suspend fun clearHistory() {
        searchHistoryDao.deleteAll()
    }

    /**
     * searchType is stored as given. For example, a successful searchName("SALEM") writes the row
     * ("SALEM", "name").
     */
    private suspend fun search(
        query: String,
        searchType: String,
        call: suspend () -> List<LookupResult>
    ): Result<List<LookupResult>> = try {
        // The row is written only after the call returns, so failed lookups leave no history. If
        // the insert throws, the results are dropped and a failure is returned.
        val results = call()
        searchHistoryDao.insert(SearchHistoryEntity(query = query, searchType = searchType))
        Result.success(results)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
