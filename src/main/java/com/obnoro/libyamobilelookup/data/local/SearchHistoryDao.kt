/*
 * Room access to the search history table: a live newest-first list, single inserts, and a full
 * wipe.
 */
package com.obnoro.libyamobilelookup.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SearchHistoryDao {
    /**
     * Room re-emits this Flow whenever the table changes. The id breaks ties between entries
     * written in the same millisecond.
     */
    @Query("SELECT * FROM search_history ORDER BY timestamp DESC, id DESC")
    fun getAll(): Flow<List<SearchHistoryEntity>>

    @Insert
    suspend fun insert(entry: SearchHistoryEntity)

    @Query("DELETE FROM search_history")
    suspend fun deleteAll()
}
