/*
 * Serves the alarm and instance tables from one SQLite database through the content provider
 * interface. Each call maps the uri's first path segment to a table and rejects any other. An id
 * segment narrows the caller's selection to that row. Queries, updates and deletes then go
 * straight to SQLiteDatabase. The helper is made in onCreate and opens the database on first use.
 */
package deskclock

import alarms.AlarmInstance
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

/**
 * The alarm clock's content provider, at [DeskClock.providerAuthority]: `alarms` (hour, minutes,
 * enabled, label) and their `instances` (the day and time each rings, its label, state and alarm),
 * in SQLite. `content://<authority>/<table>` is the table, `content://<authority>/<table>/<id>` one
 * row.
 */
class AlarmProvider : ContentProvider() {
    /**
     * Set in onCreate, which the platform calls before any query, insert, update or delete.
     */
    private lateinit var helper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        // Database version 1. The tables are created only when the database file does not exist
        // yet.
        helper = object : SQLiteOpenHelper(context, "alarms.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE $ALARMS (_id INTEGER PRIMARY KEY, hour INTEGER NOT NULL, minutes INTEGER NOT NULL, " +
                        "enabled INTEGER NOT NULL DEFAULT 1, label TEXT)"
                )
                // Each instance names its alarm's _id in alarm_id.
                db.execSQL(
                    "CREATE TABLE ${AlarmInstance.TABLE_NAME} (_id INTEGER PRIMARY KEY, year INTEGER NOT NULL, " +
                        "month INTEGER NOT NULL, day INTEGER NOT NULL, hour INTEGER NOT NULL, minutes INTEGER NOT NULL, " +
                        "label TEXT, alarm_state INTEGER NOT NULL DEFAULT 0, alarm_id INTEGER NOT NULL)"
                )
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            }
        }
        return true
    }

    private fun table(uri: Uri): String {
        // Only the two known names pass; any other name, or an empty path, becomes null.
        val table = uri.pathSegments.firstOrNull()?.takeIf { it == ALARMS || it == AlarmInstance.TABLE_NAME }
        // An unknown uri throws IllegalArgumentException.
        return requireNotNull(table) { "Unknown uri: $uri" }
    }

    /**
     * A row's uri adds its id to the caller's selection, as a parameter.
     */
    private fun selection(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        // A table uri keeps the caller's selection and arguments as they are.
        if (uri.pathSegments.size < 2) {
            return Pair(selection, args)
        }
        // parseId reads the last path segment as a number.
        val id = ContentUris.parseId(uri).toString()
        // The caller's clause is put in parentheses, so an OR inside it cannot widen the match
        // beyond that id.
        val where = if (selection.isNullOrEmpty()) "_id = ?" else "_id = ? AND ($selection)"
        // The id goes first to match the first placeholder. e.g. instances/7 with "alarm_state =
        // ?" and ["1"] gives "_id = ? AND (alarm_state = ?)" with ["7", "1"].
        return Pair(where, arrayOf(id) + (args ?: emptyArray()))
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val (where, args) = selection(uri, selection, selectionArgs)
        return helper.readableDatabase.query(table(uri), projection, where, args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // SQLite returns -1 when the row was not inserted.
        val id = helper.writableDatabase.insert(table(uri), null, values)
        return if (id == -1L) null else ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = selection(uri, selection, selectionArgs)
        // Returns the number of rows changed.
        return helper.writableDatabase.update(table(uri), values, where, args)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = selection(uri, selection, selectionArgs)
        return helper.writableDatabase.delete(table(uri), where, args)
    }

    override fun getType(uri: Uri): String? = null

    companion object {
        private const val ALARMS = "alarms"
    }
}
