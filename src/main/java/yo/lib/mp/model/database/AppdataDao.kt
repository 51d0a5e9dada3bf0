/*
 * Reads and writes the appdata table of id and JSON text. getAll reads the columns in the order of
 * the SELECT, with rows ordered by id. put replaces any row with the same id, so one call either
 * inserts or updates.
 */
package yo.lib.mp.model.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import entity.AppdataEntity

class AppdataDao(private val db: SQLiteDatabase) {
    fun getAll(): Query<AppdataEntity> = Query(db, "SELECT id, json FROM $TABLE ORDER BY id", emptyArray()) {
        AppdataEntity(id = it.getString(0), json = it.getString(1))
    }

    fun put(id: String, json: String) {
        val values = ContentValues()
        values.put("id", id)
        values.put("json", json)
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object {
        const val TABLE = "appdata"
        const val CREATE = "CREATE TABLE $TABLE (id TEXT NOT NULL PRIMARY KEY, json TEXT NOT NULL)"
    }
}
