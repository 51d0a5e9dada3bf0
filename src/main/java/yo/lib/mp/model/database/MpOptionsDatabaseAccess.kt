/*
 * Holds the single MpOptionsDatabase of the process, opened writable the first time db is read.
 * Kotlin's default lazy is synchronized, so threads that race on that first read share one
 * connection.
 */
package yo.lib.mp.model.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.util.AppContext

/**
 * Opens the options database on first use, in the application's database folder.
 */
object MpOptionsDatabaseAccess {
    private const val NAME = "options.db"
    private const val VERSION = 1

    val db: MpOptionsDatabase by lazy {
        MpOptionsDatabase(OpenHelper(AppContext.context).writableDatabase)
    }

    private class OpenHelper(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {
        /**
         * Runs only when the database file does not exist yet. It creates all five tables that
         * MpOptionsDatabase's accessors use.
         */
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(ShowcaseDao.CREATE)
            db.execSQL(GroupDao.CREATE)
            db.execSQL(AppdataDao.CREATE)
            db.execSQL(LocationQueries.CREATE)
            db.execSQL(LocationsQueries.CREATE)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }
}
