/*
 * Holds two fixed int values for subclasses, whose apply method acts on a SqliteDatabaseWrapper.
 */
package app.model;

import app.db.sqlite.SqliteDatabaseWrapper;

public abstract class CallbackBase {

    public final int firstValue;
    public final int secondValue;

    public CallbackBase(final int firstValue, final int secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public abstract void apply(final SqliteDatabaseWrapper db);
}
