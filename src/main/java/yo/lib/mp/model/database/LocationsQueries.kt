/*
 * Keeps the locations table, where id is the primary key. getAll returns a Query sorted by id that
 * reads the table again on every execution, so rows written after the Query was built still show
 * up. map reads the columns in the select's order: id first, then json.
 */
package yo.lib.mp.model.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * One row a known location: its id and the JSON of its info. Writing an id again replaces its row.
 */
class LocationsQueries(private val db: SQLiteDatabase) {
    class Row(val id: String, val json: String)

    fun getAll(): Query<Row> = Query(db, "SELECT id, json FROM $TABLE ORDER BY id", emptyArray(), ::map)

    fun put(id: String, json: String) {
        val values = ContentValues()
        values.put("id", id)
        values.put("json", json)
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    private fun map(c: Cursor) = Row(id = c.getString(0), json = c.getString(1))

    companion object {
        const val TABLE = "locations"
        const val CREATE = "CREATE TABLE $TABLE (id TEXT NOT NULL PRIMARY KEY, json TEXT NOT NULL)"
    }
}
