/*
 * One recorded search. The id of 0 lets Room assign one on insert, and the timestamp is taken at
 * construction.
 */
package com.obnoro.libyamobilelookup.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "search_history")
data class SearchHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val query: String,
    val searchType: String,
    val timestamp: Long = System.currentTimeMillis()
)
