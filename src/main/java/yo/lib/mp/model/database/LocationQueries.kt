/*
 * Stores a JSON text under a string key in the location table. put replaces the row of an existing
 * key through the primary-key conflict. get binds the key as an argument, and since the key is
 * unique, executeAsOneOrNull on the result returns the row or null and never throws for extra
 * rows.
 */
package yo.lib.mp.model.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * The location manager's own properties: one JSON row a key.
 */
class LocationQueries(private val db: SQLiteDatabase) {
    class Row(val key: String, val json: String)

    fun get(key: String): Query<Row> = Query(db, "SELECT key, json FROM $TABLE WHERE key = ?", arrayOf(key), ::map)

    fun put(key: String, json: String) {
        val values = ContentValues()
        values.put("key", key)
        values.put("json", json)
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    private fun map(c: Cursor) = Row(key = c.getString(0), json = c.getString(1))

    companion object {
        const val TABLE = "location"
        const val CREATE = "CREATE TABLE $TABLE (key TEXT NOT NULL PRIMARY KEY, json TEXT NOT NULL)"
    }
}
