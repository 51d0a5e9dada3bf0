/*
 * Reads and writes the landscape_group table, where each row ties a group id and a showcase id to
 * a location id and a JSON text. insert leans on the UNIQUE (groupId, showcaseId) constraint in
 * CREATE together with CONFLICT_REPLACE. SQLite deletes the old row and inserts a new one, so the
 * pair keeps a single row with a new AUTOINCREMENT id. getAll returns a Query that runs its select
 * again on every execution.
 */
package yo.lib.mp.model.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import storage.GroupEntity

/**
 * One row a group of a showcase: inserting a group again replaces its row.
 */
class GroupDao(private val db: SQLiteDatabase) {
    fun clear() {
        db.delete(TABLE, null, null)
    }

    fun insert(groupId: Long, showcaseId: Long, locationId: String, json: String) {
        val values = ContentValues()
        values.put("groupId", groupId)
        values.put("showcaseId", showcaseId)
        values.put("locationId", locationId)
        values.put("json", json)
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getAll(): Query<GroupEntity> = Query(db, "SELECT id, groupId, showcaseId, locationId, json FROM $TABLE ORDER BY id", emptyArray(), ::map)

    /**
     * Column indexes follow the select list in getAll, so the two must change together.
     */
    private fun map(c: Cursor) = GroupEntity(
        id = c.getLong(0),
        groupId = c.getLong(1),
        showcaseId = c.getLong(2),
        locationId = c.getString(3),
        json = c.getString(4),
    )

    companion object {
        const val TABLE = "landscape_group"
        const val CREATE = "CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, groupId INTEGER NOT NULL, " +
            "showcaseId INTEGER NOT NULL, locationId TEXT NOT NULL, json TEXT NOT NULL, UNIQUE (groupId, showcaseId))"
    }
}
