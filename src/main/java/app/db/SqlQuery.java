/*
 * A query that supplies its SQL text and binds its own arguments into a given binder.
 */
package app.db;

public interface SqlQuery {
   void bindArgs(SqlBinder binder);

   String getSql();
}
