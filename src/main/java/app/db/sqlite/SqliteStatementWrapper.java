/*
 * Extends SqliteProgram with a typed SQLiteStatement so UPDATE or DELETE statements can run and
 * report how many rows they changed.
 */
package app.db.sqlite;

import android.database.sqlite.SQLiteStatement;

public final class SqliteStatementWrapper extends SqliteProgram {

  public final SQLiteStatement statement;

  public SqliteStatementWrapper(SQLiteStatement statement) {
    super(statement);
    this.statement = statement;
  }

  public final int executeUpdate() {
    int rows = statement.executeUpdateDelete();
    return rows;
  }

}
