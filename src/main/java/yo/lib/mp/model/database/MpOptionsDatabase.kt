/*
 * Wraps one SQLiteDatabase and builds every table accessor over that same connection. As a result,
 * accessor calls made inside a transaction body take part in its SQLite transaction. The running
 * Transaction is tracked per thread in a ThreadLocal. Nested SQLite transactions commit only when
 * every level has been marked successful.
 */
package yo.lib.mp.model.database

import android.database.sqlite.SQLiteDatabase

/**
 * The options database: its tables' accessors and transactions over them.
 */
class MpOptionsDatabase(private val sqlite: SQLiteDatabase) {
    val showcaseDao = ShowcaseDao(sqlite)
    val groupDao = GroupDao(sqlite)
    val appdataDao = AppdataDao(sqlite)
    val locationQueries = LocationQueries(sqlite)
    val locationsQueries = LocationsQueries(sqlite)
    /**
     * Holds a value only while a body runs on this thread. Both paths restore the outer value,
     * which is null at top level.
     */
    private val current = ThreadLocal<Transaction>()

    /**
     * Runs [body] in one transaction: it commits when [body] returns and rolls back when it throws,
     * the exception passing on to the caller. A transaction inside another joins it. The hooks
     * [body] registers run after its outcome: afterCommit ones when it returned, afterRollback ones
     * when it threw. A joined transaction that returned hands its hooks to the outer one.
     */
    fun transaction(body: Transaction.() -> Unit) {
        val outer = current.get()
        val transaction = Transaction()
        sqlite.beginTransaction()
        current.set(transaction)
        try {
            transaction.body()
            sqlite.setTransactionSuccessful()
        } catch (e: Throwable) {
            // Restored before the rollback hooks run, so a hook that opens a transaction does not
            // join the one that failed.
            current.set(outer)
            sqlite.endTransaction()
            // In a nested transaction these hooks run here at once, before the outer transaction
            // ends.
            transaction.rollbackHooks.forEach { it() }
            throw e
        }
        current.set(outer)
        sqlite.endTransaction()
        // Example: an inner transaction registers afterCommit and returns inside an outer one. Its
        // hook moves to the outer list and runs only after the outer returns. If the outer then
        // throws, the moved rollback hooks run instead.
        if (outer != null) {
            outer.commitHooks.addAll(transaction.commitHooks)
            outer.rollbackHooks.addAll(transaction.rollbackHooks)
        } else {
            transaction.commitHooks.forEach { it() }
        }
    }

    class Transaction {
        internal val commitHooks = ArrayList<() -> Unit>()
        internal val rollbackHooks = ArrayList<() -> Unit>()

        fun afterCommit(function: () -> Unit) {
            commitHooks.add(function)
        }

        fun afterRollback(function: () -> Unit) {
            rollbackHooks.add(function)
        }
    }

    fun close() {
        sqlite.close()
    }
}
