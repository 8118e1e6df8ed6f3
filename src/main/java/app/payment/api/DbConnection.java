package app.payment.api;

import android.database.Cursor;

/**
 * A database connection as {@link app.db.sqlite.SqliteDatabaseWrapper} offers it: transactions,
 * plain SQL and queries whose SQL and bind values come from a {@link PaymentListener}.
 */
public interface DbConnection {
    void beginTransaction();

    void close();

    void endTransaction();

    void execSql(String sql);

    Cursor query(PaymentListener callback);

    Cursor rawQuery(String sql);

    void setTransactionSuccessful();
}
