/*
 * Callback that receives a SqliteProgram result and exposes a String tag through getTag.
 */
package app.payment.api;

import app.db.sqlite.SqliteProgram;

public interface PaymentListener {
    void onResult(SqliteProgram program);

    String getTag();
}
