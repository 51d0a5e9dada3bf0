/*
 * Database abstraction covering transactions, compiled statements, plain and cancellable queries,
 * row updates and WAL status.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SqlDatabase extends Closeable {
   void beginTransaction();

   SqlStatement compileStatement(String sql);

   void endTransaction();

   void execSQL(String sql);

   void execSQLWithArgs(String sql, Object[] bindArgs);

   List getAttachedDatabases();

   String getPath();

   boolean isInTransaction();

   boolean isOpen();

   boolean isWriteAheadEnabled();

   Cursor query(String sql);

   /**
    * Both SqlQuery variants take their SQL text from getSql and bind their arguments through
    * bindArgs.
    */
   Cursor rawQuery(SqlQuery query);

   Cursor queryWithSignal(SqlQuery query, CancellationSignal cancellationSignal);

   void setTransactionSuccessful();

   int updateRows(String table, int conflictAlgorithm, ContentValues values, String whereClause, Object[] whereArgs);

   void yieldIfContended();
}
