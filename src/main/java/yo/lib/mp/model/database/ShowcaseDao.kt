/*
 * Reads and writes the showcase table, which has no key or unique constraint, so each insert adds
 * a row. insertOrThrow throws SQLException on failure instead of returning -1. query returns every
 * row in no set order, mapped by column position.
 */
package yo.lib.mp.model.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import storage.ShowcaseEntity

class ShowcaseDao(private val db: SQLiteDatabase) {
    fun clear() {
        db.delete(TABLE, null, null)
    }

    fun insert(id: Long, timestamp: String, groupCount: Int, nextGroupId: Long, versionCheckTimestamp: Long, json: String?) {
        val values = ContentValues()
        values.put("id", id)
        values.put("timestamp", timestamp)
        values.put("groupCount", groupCount)
        values.put("nextGroupId", nextGroupId)
        values.put("versionCheckTimestamp", versionCheckTimestamp)
        values.put("json", json)
        db.insertOrThrow(TABLE, null, values)
    }

    fun query(): Query<ShowcaseEntity> = Query(db, "SELECT id, timestamp, groupCount, nextGroupId, versionCheckTimestamp, json FROM $TABLE", emptyArray(), ::map)

    /**
     * json is the only nullable column, so it alone is tested with isNull and mapped to null. The
     * other indexes follow the select list in query.
     */
    private fun map(c: Cursor) = ShowcaseEntity(
        id = c.getLong(0),
        timestamp = c.getString(1),
        groupCount = c.getInt(2),
        nextGroupId = c.getLong(3),
        versionCheckTimestamp = c.getLong(4),
        json = if (c.isNull(5)) null else c.getString(5),
    )

    companion object {
        const val TABLE = "showcase"
        const val CREATE = "CREATE TABLE $TABLE (id INTEGER NOT NULL, timestamp TEXT NOT NULL, groupCount INTEGER NOT NULL, " +
            "nextGroupId INTEGER NOT NULL, versionCheckTimestamp INTEGER NOT NULL, json TEXT)"
    }
}
