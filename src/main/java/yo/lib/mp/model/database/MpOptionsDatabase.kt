package yo.lib.mp.model.database

import android.database.sqlite.SQLiteDatabase

/**
 * The options database: its tables' accessors and transactions over them.
 */
class MpOptionsDatabase(private val sqlite: SQLiteDatabase) {
    val showcaseDao = ShowcaseDao(sqlite)
    val groupDao = GroupDao(sqlite)
    val appdataDao = AppdataDao(sqlite)

    /**
     * Runs [body] in one transaction: it commits when [body] returns and rolls back when it throws,
     * the exception passing on to the caller. A transaction inside another joins it.
     */
    fun transaction(body: () -> Unit) {
        sqlite.beginTransaction()
        try {
            body()
            sqlite.setTransactionSuccessful()
        } finally {
            sqlite.endTransaction()
        }
    }

    fun close() {
        sqlite.close()
    }
}
