/*
 * Room database at schema version 1 holding only the search history table; changing the entity
 * requires a version change.
 */
package com.obnoro.libyamobilelookup.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [SearchHistoryEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun searchHistoryDao(): SearchHistoryDao
}
