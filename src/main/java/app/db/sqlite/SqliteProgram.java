/*
 * Wraps a compiled SQLiteProgram so callers can bind parameters and close it through this type;
 * each call goes straight to the wrapped program.
 */
package app.db.sqlite;

import android.database.sqlite.SQLiteProgram;

import java.io.Closeable;

public class SqliteProgram implements Closeable {

  public final SQLiteProgram program;

  public SqliteProgram(SQLiteProgram program) {
    this.program = program;
  }

  @Override
  public final void close() {
    program.close();
  }

  public final void bindBlob(int index, byte[] value) {
    program.bindBlob(index, value);
  }

  /**
   * bindDouble and bindLong take the value first and the index second, the reverse of the other
   * bind methods. They swap the order back when calling Android.
   */
  public final void bindDouble(double value, int index) {
    program.bindDouble(index, value);
  }

  public final void bindLong(long value, int index) {
    program.bindLong(index, value);
  }

  public final void bindNull(int index) {
    program.bindNull(index);
  }

  public final void bindString(int index, String string) {
    program.bindString(index, string);
  }

}
