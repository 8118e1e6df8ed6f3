/*
 * Builds cursors for raw queries. Before each cursor is made, it wraps the compiled query in
 * SqliteProgram and hands it to the stored PaymentListener, so the listener can work on the
 * statement, such as binding values.
 */
package app.db.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import app.payment.api.PaymentListener;

final class QueryCursorFactory implements SQLiteDatabase.CursorFactory {

  private final PaymentListener callback;

  QueryCursorFactory(PaymentListener callback) {
    this.callback = callback;
  }

  @Override public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
    SqliteProgram program = new SqliteProgram(query);
    callback.onResult(program);
    return new SQLiteCursor(masterQuery, editTable, query);
  }

}
