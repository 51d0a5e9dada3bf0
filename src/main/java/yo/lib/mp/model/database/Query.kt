/*
 * Pairs a select, its bound arguments and a row mapper. Nothing is read until executeAsList,
 * executeAsOneOrNull or value is called.
 */
package yo.lib.mp.model.database

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * A select run each time it is executed; the rows are mapped by [mapper].
 */
class Query<T : Any>(
    private val db: SQLiteDatabase,
    private val sql: String,
    private val args: Array<String>,
    private val mapper: (Cursor) -> T,
) {
    fun executeAsList(): List<T> {
        val result = ArrayList<T>()
        // use closes the cursor even when the mapper throws. The mapper must read the current row
        // before the next moveToNext.
        db.rawQuery(sql, args).use { cursor ->
            while (cursor.moveToNext()) result.add(mapper(cursor))
        }
        return result
    }

    /**
     * The only row, or null when there is none; more than one row is an error.
     */
    fun executeAsOneOrNull(): T? {
        val list = executeAsList()
        // Every row is read before the check, so a select matching many rows loads them all and
        // then throws IllegalStateException.
        check(list.size <= 1) { "ResultSet returned more than 1 row for $sql" }
        return list.firstOrNull()
    }

    val value: List<T>
        get() = executeAsList()
}
