/*
 * Cursor over a required ByteReader; index, payload and offset start at 0, null and 0L.
 */
package app.protocol;

public final class ReadCursor {
    public final ByteReader reader;
    public int index;
    public Object payload;
    public long offset;

    public ReadCursor(ByteReader reader) {
        if (reader == null) {
            throw new NullPointerException();
        }
        this.reader = reader;
    }
}
