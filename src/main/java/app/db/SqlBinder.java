/*
 * Binds values to positional parameters of an SQL statement and can be closed.
 */
package app.db;

import java.io.Closeable;

public interface SqlBinder extends Closeable {
   void bindBlob(int index, byte[] value);

   void bindDouble(int index, double value);

   void bindLong(int index, long value);

   void bindNull(int index);

   void bindString(int index, String value);
}
