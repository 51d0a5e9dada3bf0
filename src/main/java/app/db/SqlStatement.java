/*
 * Statement from compileStatement, bound through SqlBinder and then run as a plain, insert or
 * update-delete execution.
 */
package app.db;

public interface SqlStatement extends SqlBinder {
   void execute();

   long executeInsert();

   int executeUpdateDelete();
}
