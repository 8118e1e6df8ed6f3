/*
 * An iterable with no elements: every iterator() returns Collections.emptyIterator(), so hasNext
 * is false immediately.
 */
package app.protocol;

import java.util.Iterator;

import java.util.Collections;

public final class EmptyIterable implements Iterable {
    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return Collections.emptyIterator();
    }
}
