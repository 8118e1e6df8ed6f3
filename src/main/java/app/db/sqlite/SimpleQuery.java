/*
 * Holds SQL text and its bind values. getTag returns the SQL, and onResult binds each value into
 * the given program, choosing the bind call by the value's Java type, so element i lands at index
 * i + 1.
 */
package app.db.sqlite;

import app.payment.api.PaymentListener;

/**
 * A query given as SQL text plus optional bind values; the values are bound in order, from index
 * 1, once the statement is compiled.
 */
public final class SimpleQuery implements PaymentListener {

  public final String sql;
  public final Object[] bindArgs;

  public SimpleQuery(String sql, Object[] bindArgs) {
    this.sql = sql;
    this.bindArgs = bindArgs;
  }

  @Override
  public String getTag() {
    return sql;
  }

  @Override
  public void onResult(SqliteProgram program) {
    // A null array binds nothing, and an empty array does the same because the loop never runs.
    if (bindArgs == null) {
      return;
    }
    for (int i = 0; i < bindArgs.length; i++) {
      // Bind indexes start at 1, so element 0 goes to index 1 and element 2 to index 3.
      int index = i + 1;
      Object arg = bindArgs[i];
      if (arg == null) {
        program.bindNull(index);
      } else if (arg instanceof byte[]) {
        program.bindBlob(index, (byte[]) arg);
      } else if (arg instanceof Float || arg instanceof Double) {
        // Float and Double are both widened to double, and the integer types below are widened to
        // long.
        program.bindDouble(((Number) arg).doubleValue(), index);
      } else if (arg instanceof Long || arg instanceof Integer || arg instanceof Short || arg instanceof Byte) {
        program.bindLong(((Number) arg).longValue(), index);
      } else if (arg instanceof String) {
        program.bindString(index, (String) arg);
      } else if (arg instanceof Boolean) {
        // A Boolean is stored as the integer 1 or 0.
        program.bindLong(((Boolean) arg) ? 1L : 0L, index);
      } else {
        // Any other type, such as Character, throws here, and values before it in the array stay
        // bound.
        throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
            + " Supported types: null, byte[], float, double, long, int, short, byte, string");
      }
    }
  }
}
