/*
 * Adapts an Android SQLiteDatabase to DbConnection, passing transaction, exec and close calls
 * straight through. Queries go through query, and rawQuery wraps its SQL string in SimpleQuery to
 * take that same path.
 */
package app.db.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import app.payment.api.DbConnection;
import app.payment.api.PaymentListener;

public final class SqliteDatabaseWrapper implements DbConnection {

  public final SQLiteDatabase db;

  public SqliteDatabaseWrapper(SQLiteDatabase db) {
    this.db = db;
  }

  @Override
  public void beginTransaction() {
    db.beginTransaction();
  }

  @Override
  public void close() {
    db.close();
  }

  @Override
  public void endTransaction() {
    db.endTransaction();
  }

  @Override
  public void execSql(String sql) {
    db.execSQL(sql);
  }

  @Override
  public Cursor query(PaymentListener callback) {
    // The listener's tag is the SQL text, and EMPTY_ARGS means no arguments are bound up front.
    // QueryCursorFactory gives the listener the compiled query before the cursor is built, and the
    // null edit table reaches the cursor as is.
    return db.rawQueryWithFactory(new QueryCursorFactory(callback), callback.getTag(), EMPTY_ARGS, null);
  }

  @Override
  public Cursor rawQuery(String sql) {
    return query(new SimpleQuery(sql, null));
  }

  @Override
  public void setTransactionSuccessful() {
    db.setTransactionSuccessful();
  }

  public static final String[] EMPTY_ARGS = new String[0];
}
